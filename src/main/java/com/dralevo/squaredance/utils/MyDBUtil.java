package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.dao.MainMessageListDao;

public class MyDBUtil {
    /**
     * Thin wrappers, with the third argument always passed as null.
     */
    public static void  updateTeamImg(String teamId, String photoUrl){
        MainMessageListDao.updateTeamImge(teamId, photoUrl, null);
    }
    public static void  updateTeamName(String teamId, String teamName){
        MainMessageListDao.updateTeamName(teamId, teamName, null);
    }
}
