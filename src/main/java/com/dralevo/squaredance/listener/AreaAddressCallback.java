/*
 * Stores area address data from a request result. onSuccess casts the response and hands it to
 * saveAreaAddress. For a successful entity with a non-empty list, saveAreaAddress saves the area
 * info string and then sets the entity, on an RxJava io scheduler thread.
 */
package com.dralevo.squaredance.listener;

import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.AreaInfoStore;
import com.dralevo.squaredance.entity.AreaAddressEntity;
import com.dralevo.squaredance.http.ResultCallback;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AreaAddressCallback implements ResultCallback {

    @Override
    public void onSuccess(int callerId, final String areaInfo, Object response) {
        // response must be an AreaAddressEntity, or this cast throws ClassCastException. A null
        // response passes the cast and is then rejected in saveAreaAddress.
        saveAreaAddress(callerId, areaInfo, (AreaAddressEntity) response);
    }

    @Override
    public void onFailure(int callerId, String info) {

    }

    public void saveAreaAddress(final int callerId, final String areaInfo, final AreaAddressEntity entity) {
        // Nothing is stored unless the entity is non-null, reports success and holds at least one
        // AddressData. For example, an entity whose list is empty leaves both stores unchanged.
        if (entity != null && entity.isSuccess()) {
            List<AreaAddressEntity.AddressData> lstAddressData = entity.list;
            if (lstAddressData != null && lstAddressData.size() > 0) {
                // subscribeOn(Schedulers.io()) moves the filter and the saves off the calling
                // thread, so this method may return before anything is stored.
                Observable
                        .just(areaInfo)
                        .subscribeOn(Schedulers.io())
                        .filter(new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String s) {
                                // A null areaInfo ends the chain here, so neither store is updated
                                // even when the entity is valid.
                                if (s != null) {
                                    return true;
                                }
                                return false;
                            }
                        })
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String string) {
                                // The area info string is saved before the entity is set, and both
                                // run on the same io thread.
                                AreaInfoStore.getInstance().saveAreaInfo(string);
                                AreaAddressManager.getInstance().setAreaAddress(entity);
                            }
                        });

            }
        }

    }
}
