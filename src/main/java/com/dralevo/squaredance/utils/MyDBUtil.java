/*
 * Forwards team photo and team name changes to MessageListDao, passing null as the last argument
 * of each call.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.db.MessageListDao;

public class MyDBUtil {
    public static void  updateTeamImg(String teamId, String photoUrl){
        MessageListDao.setAvatarByGroupId(teamId, photoUrl, null);
    }
    public static void  updateTeamName(String teamId, String teamName){
        MessageListDao.setNickByGroupId(teamId, teamName, null);
    }
}
