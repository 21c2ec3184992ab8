/*
 * Holds one lazily opened xUtils DbUtils handle for the logged-in user's database and migrates
 * data when the schema version rises. getDb opens the database on first use through initDb, and
 * resetDb clears the handle so the next getDb reopens it. On an upgrade, the listener reads the
 * old drafts and uploads through their DAOs, drops each table and saves the rows back.
 */
package com.dralevo.squaredance.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.ListCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class DbManager {
    /**
     * Schema version handed to the library; raising it makes the upgrade listener run with the old
     * value on the next open.
     */
    private static int dbVersion = 2;

    /**
     * Shared handle returned by getDb; null means it is not yet opened or was cleared by resetDb.
     */
    private static DbUtils dbInstance;

    private static void initDb() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(MyApplication.getInstance());
        // There is one database file per user. For example, user id 42 opens "42_dralevo.db". A
        // login change therefore needs resetDb before the next getDb.
        config.setDbName(UserPrefs.getInstance().getUserInfo().getUserId() + "_dralevo.db");
        config.setDbVersion(dbVersion);
        config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                // Stores the handle it is given so the DAO tasks started below, which call getDb,
                // reuse it rather than entering initDb again.
                dbInstance = dbUtils;
                Logger.d("initDB", "oldversion = " + oldVersion);
                Logger.d("initDB", "newVersion = " + newVersion);
                switch (oldVersion) {
                    case 1:
                        //从版本1升级：读出旧数据，删表后重新保存
                        final DraftVideoDao draftDao = new DraftVideoDao();
                        draftDao.loadAll(new ListCallback<DraftVideo>() {

                            @Override
                            public void onListLoaded(List<DraftVideo> data) {
                                try {
                                    dbInstance.dropTable(DraftVideo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    ErrorReporter.report(e);
                                }
                                draftDao.saveAll(data, null);
                            }
                        });

                        final VideoUploadDao videoUploadDao = new VideoUploadDao();
                        videoUploadDao.findAllVideoUploads(new ListCallback<VideoUpload>() {

                            @Override
                            public void onListLoaded(List<VideoUpload> data) {
                                try {
                                    dbInstance.dropTable(VideoUpload.class);
                                    videoUploadDao.saveVideoUploads(data, null);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    ErrorReporter.report(e);
                                }
                            }
                        });
                        break;
                    // Any other old version needs no migration, so the tables are left as they
                    // are.
                    default:

                        break;
                }

            }
        });

        // Keeps a handle that is already set, such as one stored by the upgrade listener, from
        // being replaced.
        if (dbInstance == null) {
            dbInstance = DbUtils.create(config);
        }
    }

    public static void resetDb() {
        dbInstance = null;
    }

    public static DbUtils getDb() {
        if (dbInstance == null) {
            initDb();
        }
        return dbInstance;
    }
}
