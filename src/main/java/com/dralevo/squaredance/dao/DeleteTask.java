/*
 * Deletes the first row of a class whose id column equals the given string, working on an
 * AsyncTask thread. The Boolean outcome reaches the optional listener on the UI thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.BaseDaoBean;
import com.dralevo.squaredance.listener.OnDaoListener;

/**
 * 删除数据库任务
 */
final class DeleteTask extends AsyncTask<Void, Void, Boolean>
{
	final String id;
	final OnDaoListener onDaoListener;
	final Class clazz;

	DeleteTask(Class clazz, String id, OnDaoListener onDaoListener)
	{
		this.clazz = clazz;
		this.id = id;
		this.onDaoListener = onDaoListener;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean success = false;
		try
		{
			// The lookup must run first because db.delete takes the found entity rather than the
			// id.
			Selector where = Selector.from(clazz);
			where.where("id", "=", this.id);
			DbUtils db = DaoHelper.getDbUtils();
			BaseDaoBean dbData = (BaseDaoBean) db.findFirst(where);
			db.delete(dbData);
			// success means only that the lookup and delete threw no DbException; the found row is
			// not checked for null first.
			success = true;
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if (this.onDaoListener != null)
		{
			this.onDaoListener.onCallback(result);
		}
	}
}
