/*
 * Builds each service as two layers: an inner implementation obtained with the default scheduler
 * provider, wrapped by an outer implementation that receives both the inner one and the same
 * provider. Each factory method asks both layers for their instance on every call. The provider
 * comes from DefaultSchedulerProvider.getInstance through getDefaultConfig.
 */
package com.dralevo.squaredance.api;

import com.dralevo.squaredance.api.scheduling.DefaultSchedulerProvider;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.repository.CoachApiImpl;
import com.dralevo.squaredance.repository.CommonApiImpl;
import com.dralevo.squaredance.repository.ServiceApiImpl;
import com.dralevo.squaredance.repository.VideoApiImpl;
import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.api3.CommonApi;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.api3.VideoApi;
import com.dralevo.squaredance.api.impl.UserApiImpl;
import com.dralevo.squaredance.api.impl.VideoRepository;

public class ServiceFactory {

    public static UserApi createMessageService() {
        SchedulerProvider config = getDefaultConfig();
        UserApi repository = UserApiImpl.getInstance(config);
        return ServiceApiImpl.getInstance(repository, config);
    }

    public static VideoApi createDanceService() {
        SchedulerProvider config = getDefaultConfig();
        VideoApi repository = VideoRepository.getInstance(config);
        return VideoApiImpl.getInstance(repository, config);
    }

    public static CommonApi createCoachService() {
        SchedulerProvider config = getDefaultConfig();
        // The fully qualified name tells apart two classes named CommonApiImpl: the api.impl one
        // is the inner layer and the repository one wraps it. The same split applies to
        // CoachApiImpl below.
        CommonApi repository = com.dralevo.squaredance.api.impl.CommonApiImpl.getInstance(config);
        return CommonApiImpl.getInstance(repository, config);
    }

    /**
     * CityInfoLoader calls getCityInfo on the CoachApi returned here.
     */
    public static CoachApi createCityService() {
        SchedulerProvider config = getDefaultConfig();
        CoachApi repository = com.dralevo.squaredance.api.impl.CoachApiImpl.getInstance(config);
        // This outer getInstance takes the provider first and the inner layer second, the reverse
        // of the other three methods.
        return CoachApiImpl.getInstance(config, repository);
    }


    public static SchedulerProvider getDefaultConfig() {
        return DefaultSchedulerProvider.getInstance();
    }

}
