/*
 * Updates an existing row with the values of the given bean on an AsyncTask thread, restricted to
 * the named columns. It looks up the row by the bean's id first, and reports true to the optional
 * listener only if that row existed and the update threw no DbException.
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
 * 更新数据库任务
 */
final class UpdateTask extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Passed unchanged from the varargs of BaseDao.update to db.update.
	 */
	final String[] updateColumnNames;
	final BaseDaoBean data;
	final OnDaoListener onDaoListener;
	final Class clazz;

	UpdateTask(Class clazz, BaseDaoBean data, String[] updateColumnNames, OnDaoListener onDaoListener)
	{
		this.clazz = clazz;
		this.data = data;
		this.updateColumnNames = updateColumnNames;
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
			// If no row has this id, nothing is written and success stays false, so this never
			// inserts a new row.
			if (dbData != null)
			{
				db.update(this.data, this.updateColumnNames);
				success = true;
			}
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
