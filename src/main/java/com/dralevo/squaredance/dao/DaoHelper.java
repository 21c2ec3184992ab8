/*
 * Lazily opens a per-user SQLite database through xUtils DbUtils and hands the shared instance to
 * the DAO classes. getDbUtils creates it on first use, naming the file after the current user's
 * uid. clean drops the reference, so the next call opens the database of whoever is logged in
 * then. When the stored schema version is older than dbVersion, the upgrade listener copies the
 * draft and upload rows out, drops their tables and saves the rows back.
 */
package com.dralevo.squaredance.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.util.Logger;

import java.util.List;

public class DaoHelper {

    /**
     * Shared handle used by every DAO; it is null until getDbUtils runs and again after clean.
     */
    static DbUtils dbUtils;
    /**
     * Raising this makes the upgrade listener run for databases created with a lower version.
     */
    private static int dbVersion = 2;

    public static void clean() {
        dbUtils = null;
    }

    public static DbUtils getDbUtils() {
        if (dbUtils == null) {
            initDB();
        }
        return dbUtils;
    }

    private static void initDB() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(MyApplication.getInstance());
        // One database file per user, e.g. uid 42 gives 42_dralevo.db.
        config.setDbName(SPEngine.getSPEngine().getUserInfo().getUid() + "_dralevo.db");
        config.setDbVersion(dbVersion);
        config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                // Publishing db here lets the DAO calls below reach it through getDbUtils instead
                // of re-entering initDB while create is still running.
                dbUtils = db;
                Logger.d("initDB", "oldversion = " + oldVersion);
                Logger.d("initDB", "newVersion = " + newVersion);
                // 升级数据库
                switch (oldVersion) {
                    // Only version 1 is migrated; any other old version leaves the tables as they
                    // are.
                    case 1:
                        final DraftDao draftDao = new DraftDao();
                        draftDao.findAllDraft(new OnDaoFindListener<DraftVideo>() {
                            @Override
                            public void onCallback(List<DraftVideo> data) {
                                try {
                                    // The rows were already read before this drop and are saved
                                    // back right after it, so the drafts survive the table being
                                    // dropped.
                                    dbUtils.dropTable(DraftVideo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                draftDao.addAllDraft(data, null);
                            }
                        });

                        final VideoDao videoDao = new VideoDao();
                        videoDao.findAllVideo(new OnDaoFindListener<VideoUpload>() {
                            @Override
                            public void onCallback(List<VideoUpload> data) {
                                try {
                                    dbUtils.dropTable(VideoUpload.class);
                                    videoDao.addVideoList(data, null);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }
        });

        if (dbUtils == null) {
            dbUtils = DbUtils.create(config);
        }
    }
}
