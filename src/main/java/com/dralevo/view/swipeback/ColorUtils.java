/*
 * Blends linearly between two ARGB colors given at construction, each channel separately, for a
 * fraction from 0 to 1. The constructor splits both colors into channel fields once.
 * getColorByValue then interpolates the channels and rebuilds a color with Color.argb, returning
 * the start or end color unchanged for fractions below 0 or above 1.
 */
package com.dralevo.view.swipeback;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class ColorUtils
{
    private ColorMember mStartColor;
    private ColorMember mEndColor;
    
    public ColorUtils(int startColor, int endColor)
    {
        this.mStartColor = getColorMember(startColor);
        this.mEndColor = getColorMember(endColor);
    }
    
    public int getColorByValue(float changeValue)
    {
        int returnColor = 0;
        
        // Fractions outside 0..1 clamp to the end colors, so channels never leave the 0..255
        // range.
        if(changeValue < 0)
        {
            returnColor =  getColor(mStartColor);
        }
        else if(changeValue > 1)
        {
            returnColor =  getColor(mEndColor);
        }
        else
        {
            // Adding 0.5 before the int cast rounds: start alpha 0, end 255, value 0.5 gives 0 +
            // (int)(127.5 + 0.5) = 128; the cast truncates toward zero, so going from 255 to 0
            // gives 255 + (int)(-127.0) = 128.
            int alpha =  mStartColor.alpha  +  (int)(changeValue  * (mEndColor.alpha - mStartColor.alpha) + 0.5f  );
            int red = mStartColor.red  +  (int)(changeValue  * (mEndColor.red - mStartColor.red) + 0.5f  );
            int green = mStartColor.green  +  (int)(changeValue  * (mEndColor.green - mStartColor.green) + 0.5f  );
            int blue = mStartColor.blue  +  (int)(changeValue  * (mEndColor.blue - mStartColor.blue) + 0.5f  );
            returnColor =  getColor(alpha, red, green, blue);
        }
            
        return returnColor;
    }
    
    private ColorMember getColorMember(@ColorInt int color)
    {
        ColorMember colorMember = new ColorMember();
        
        colorMember.alpha = Color.alpha(color);
        
        colorMember.red = Color.red(color);
        
        colorMember.green = Color.green(color);
        
        colorMember.blue = Color.blue(color);
        
        return colorMember;
    }
    
    private int getColor(int alpha, int red, int green, int blue)
    {
        return Color.argb(alpha, red, green, blue);
    }
    
    private int getColor(ColorMember colorMember)
    {
        return Color.argb(colorMember.alpha, colorMember.red, colorMember.green, colorMember.blue);
    }
    
    /**
     * Holds the four channel values, each 0 to 255, of one color.
     */
    private class ColorMember
    {
        public int alpha;
        public int red;
        public int green;
        public int blue;
    }
}
