/*
 * Saves one bean through the shared DbUtils on an AsyncTask, but only when no row of the given
 * class has the same id yet. doInBackground does the lookup and insert off the UI thread and
 * returns the outcome. onPostExecute then hands that Boolean to the optional listener on the UI
 * thread.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.bean.BaseDaoBean;
import com.dralevo.squaredance.listener.OnDaoListener;

/**
 * 插入数据库任务
 */
final class AddTask extends AsyncTask<Void, Void, Boolean>
{
	final BaseDaoBean data;
	final OnDaoListener onDaoListener;
	final Class clazz;

	AddTask(Class clazz, BaseDaoBean data, OnDaoListener onDaoListener)
	{
		this.clazz = clazz;
		this.data = data;
		this.onDaoListener = onDaoListener;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean success = false;
		try
		{
			Selector where = Selector.from(clazz);
			where.where(WhereBuilder.b("id", "=", this.data.id));
			DbUtils db = DaoHelper.getDbUtils();
			BaseDaoBean dbData = (BaseDaoBean) db.findFirst(where);
			// A row with a matching id leaves success false, so the same id is never inserted
			// twice.
			if (dbData == null)
			{
				db.save(this.data);
				success = true;
			}
		} catch (DbException e)
		{
			// A database error is only printed, and the listener still gets false.
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// With a null listener the result is dropped.
		if (this.onDaoListener != null)
		{
			this.onDaoListener.onCallback(result);
		}
	}
}
