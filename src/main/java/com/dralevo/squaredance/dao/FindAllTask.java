/*
 * Loads all rows of a class, sorted by the longtime column, on an AsyncTask thread. On the UI
 * thread it hands the list to the optional listener, with an empty list in place of a failure.
 */
package com.dralevo.squaredance.dao;

import android.os.AsyncTask;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.squaredance.listener.OnDaoFindListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询所有数据任务
 */
final class FindAllTask extends AsyncTask<Void, Void, List>
{
	final OnDaoFindListener onDaoFindListener;
	final Class clazz;

	FindAllTask(Class clazz, OnDaoFindListener onDaoFindListener)
	{
		this.clazz = clazz;
		this.onDaoFindListener = onDaoFindListener;
	}

	@Override
	protected List doInBackground(Void... params)
	{
		List dbDatas = null;
		try
		{
			Selector where = Selector.from(clazz);
			where.orderBy("longtime", true);
			dbDatas = DaoHelper.getDbUtils().findAll(where);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		// This covers both a DbException and a null result from findAll, so the listener never
		// receives null.
		if (dbDatas == null)
		{
			dbDatas = new ArrayList<>();
		}
		return dbDatas;
	}

	@Override
	protected void onPostExecute(List result)
	{
		super.onPostExecute(result);
		if (this.onDaoFindListener != null)
		{
			this.onDaoFindListener.onCallback(result);
		}
	}
}
