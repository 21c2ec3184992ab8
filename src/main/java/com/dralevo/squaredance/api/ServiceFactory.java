package com.dralevo.squaredance.api;

import com.dralevo.squaredance.api.scheduling.DefaultSchedulerProvider;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.network.CoachApiImpl;
import com.dralevo.squaredance.network.CommonServiceApi;
import com.dralevo.squaredance.network.ServiceApi;
import com.dralevo.squaredance.repository.VideoApiImpl;
import com.dralevo.squaredance.api3.CoachApi;
import com.dralevo.squaredance.api3.CommonApi;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.api3.VideoApi;
import com.dralevo.squaredance.network.remote.CityRepository;
import com.dralevo.squaredance.network.remote.CommonApiImpl;
import com.dralevo.squaredance.network.remote.UserRepository;
import com.dralevo.squaredance.api.impl.VideoRepository;

public class ServiceFactory {

    public static UserApi createMessageService() {
        SchedulerProvider config = getDefaultConfig();
        UserApi repository = UserRepository.getInstance(config);
        UserApi api = ServiceApi.create(repository, config);
        return api;
    }

    public static VideoApi createDanceService() {
        SchedulerProvider config = getDefaultConfig();
        VideoApi repository = VideoRepository.getInstance(config);
        VideoApi api = VideoApiImpl.create(repository, config);
        return api;
    }

    public static CommonApi createCoachService() {
        SchedulerProvider config = getDefaultConfig();
        CommonApi repository = CommonApiImpl.getInstance(config);
        CommonApi api = CommonServiceApi.create(repository, config);
        return api;
    }

    public static CoachApi createCityService() {
        SchedulerProvider config = getDefaultConfig();
        CoachApi repository = CityRepository.getInstance(config);
        CoachApi api = CoachApiImpl.create(config, repository);
        return api;
    }


    public static SchedulerProvider getDefaultConfig() {
        return DefaultSchedulerProvider.getInstance();
    }

}
