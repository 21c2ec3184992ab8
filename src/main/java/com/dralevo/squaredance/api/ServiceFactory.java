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
        UserApi api = ServiceApiImpl.getInstance(repository, config);
        return api;
    }

    public static VideoApi createDanceService() {
        SchedulerProvider config = getDefaultConfig();
        VideoApi repository = VideoRepository.getInstance(config);
        VideoApi api = VideoApiImpl.getInstance(repository, config);
        return api;
    }

    public static CommonApi createCoachService() {
        SchedulerProvider config = getDefaultConfig();
        CommonApi repository = com.dralevo.squaredance.api.impl.CommonApiImpl.getInstance(config);
        CommonApi api = CommonApiImpl.getInstance(repository, config);
        return api;
    }

    public static CoachApi createCityService() {
        SchedulerProvider config = getDefaultConfig();
        CoachApi repository = com.dralevo.squaredance.api.impl.CoachApiImpl.getInstance(config);
        CoachApi api = CoachApiImpl.getInstance(config, repository);
        return api;
    }


    public static SchedulerProvider getDefaultConfig() {
        return DefaultSchedulerProvider.getInstance();
    }

}
