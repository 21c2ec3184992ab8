/*
 * TextBaseView adds nothing to BaseView. TextContentView extends MessageView with URL loading,
 * showing or hiding content, guide or main page navigation, and countdown text.
 */
package com.dralevo.squaredance.contract;

public interface TextContract {
    public interface TextBaseView extends BaseView {
    }

    public interface TextContentView extends MessageView {
        void loadUrl(String url);

        void showContent();

        void hideContent();

        void toGuidePage();

        void toMainPage();

        void showCountdown(String text);
    }
}
