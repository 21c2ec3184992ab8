package com.dralevo.squaredance.dao;

import com.dralevo.squaredance.bean.BaseDaoBean;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;

/**
 * 数据库操作
 *
 */
public class BaseDao
{

	/**
	 * 插入数据
	 *
	 * @param clazz
	 *            要插入的类的clazz
	 * @param data
	 *            要插入的数据
	 * @param onDaoListener
	 *            插入的回调监听
	 * @param <T>
	 */
	public static <T extends BaseDaoBean> void add(Class clazz, T data, OnDaoListener onDaoListener)
	{
		// Runs in the background. The listener gets true only if no row with data.id existed, so a
		// duplicate id is reported as false rather than overwritten.
		new AddTask(clazz, data, onDaoListener).execute();
	}

	/**
	 * 查询所有数据
	 *
	 * @param clazz
	 *            要查询的类的clazz
	 * @param onDaoFindListener
	 *            查询的回调监听
	 */
	public static <T extends BaseDaoBean> void findAll(Class clazz, OnDaoFindListener<T> onDaoFindListener)
	{
		// The listener always receives a list, sorted by longtime in descending order, or an empty
		// one if the query failed.
		new FindAllTask(clazz, onDaoFindListener).execute();
	}

	/**
	 * 更新数据
	 *
	 * @param clazz
	 *            要更新的类的clazz
	 * @param data
	 *            要更新的数据
	 * @param onDaoListener
	 *            更新的回调监听
	 * @param updateColumnNames
	 *            要更新的列
	 * @param <T>
	 */
	public static <T extends BaseDaoBean> void update(Class clazz, T data, OnDaoListener onDaoListener, String... updateColumnNames)
	{
		// Reports false when no row with data.id exists, so an update never inserts a new row.
		new UpdateTask(clazz, data, updateColumnNames, onDaoListener).execute();
	}

	/**
	 * 删除数据
	 *
	 * @param clazz
	 *            要删除的类的clazz
	 * @param id
	 *            要删除数据的id
	 * @param onDaoListener
	 *            删除的回调监听
	 */
	public static <T extends BaseDaoBean> void delete(Class clazz, String id, OnDaoListener onDaoListener)
	{
		new DeleteTask(clazz, id, onDaoListener).execute();
	}
}
