package com.dralevo.squaredance.dao;

import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.listener.OnDaoFindListener;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.listener.OnDaoReturnIntListener;
import com.dralevo.squaredance.listener.OnDaoReturnObjListener;

/**
 * Static entry point for the chat message table. Each method starts a new AsyncTask, so it must be
 * called on the main thread. The listener runs later on the main thread, never before the method
 * returns. A null listener is allowed and simply drops the result.
 */
public class PersonalChatDao {

	/**
	 * 插入一条聊天信息
	 * 
	 * @param personalChatMessage
	 * @param onDaoListener
	 */
	public static void addPersonalChatMessage(PersonalChatMessage personalChatMessage, OnDaoListener onDaoListener) {
		new AddPersonalChatMessageTask(personalChatMessage, onDaoListener).execute();
	}

	/**
	 * 查询所有消息
	 */
	public static void findAll(OnDaoFindListener ql) {
		// Returns every stored message of every chat, ascending by id.
		new FindAllTask(ql).execute();
	}

	/**
	 * 获取一部分消息
	 * 
	 * @param chatImid
	 * @param BeginIndex
	 * @param numOfOnePage 每页的数量
	 * @param ql
	 */
	public static void getPageMsgList(String chatImid, int BeginIndex, int numOfOnePage, OnDaoFindListener ql) {
		// BeginIndex is a row offset, not a message id. The rows come back in ascending id order.
		new GetPageMsgListTask(chatImid, BeginIndex, numOfOnePage, ql).execute();
	}

	/**
	 * 得到最近消息
	 * 
	 * @param chat_id
	 * @param limit
	 * @param ql
	 */
	public static void getMostRecent(String chat_id, int limit, OnDaoFindListener ql) {
		// The list holds the newest limit rows but is ordered oldest first.
		new GetMostRecentTask(chat_id, limit, ql).execute();
	}

	/**
	 * 删除一条消息
	 * 
	 * @param id
	 * @param onDaoListener
	 */
	public static void deletePersonalChatMessage(int id, OnDaoListener onDaoListener) {
		new DeletePersonalChatMessageTask(id, onDaoListener).execute();
	}

	/**
	 * 发送后更新消息
	 * 
	 * @param chatMessage
	 * @param myImid
	 * @param onDaoListener
	 */
	public static void updateSendState(PersonalChatMessage chatMessage, String myImid, OnDaoListener onDaoListener) {
		// The id of chatMessage is overwritten with the stored row's id.
		new UpdateSendStateTask(chatMessage, myImid, onDaoListener).execute();
	}

	/**
	 * 更新一条消息
	 * 
	 * @param chatMessage
	 * @param onDaoListener
	 * @param updateColumnNames
	 */
	public static void updateChatInfo(PersonalChatMessage chatMessage, OnDaoListener onDaoListener, String... updateColumnNames) {
		new UpdateChatInfoTask(chatMessage, updateColumnNames, onDaoListener).execute();
	}

	/**
	 * 更新已读状态
	 * 
	 * @param dynamicMessage
	 * @param onDaoListener
	 */
	public static void updateWatchState(PersonalChatMessage dynamicMessage, OnDaoListener onDaoListener) {
		new UpdateWatchStateTask(dynamicMessage, onDaoListener).execute();
	}

	/**
	 * 查询一个用户的所有图片消息
	 * 
	 * @param chatImid
	 * @param ql
	 */
	public static void findAllImgMsg(String chatImid, OnDaoFindListener ql) {
		new FindAllImgMsgTask(chatImid, ql).execute();
	}

	/**
	 * 获得一个模糊查找的数据
	 * 
	 * @param text
	 * @param chatid
	 * @param ql
	 */
	public static void searchChatMessages(String text, String chatid, OnDaoFindListener ql) {
		// Unlike the other finders, this callback can receive null when the query fails.
		new SearchChatMessagesTask(text, chatid, ql).execute();
	}

	/**
	 * 删除与该用户的本地聊天消息
	 * 
	 * @param chatImId
	 * @param onDaoListener
	 */
	public static void deleteAllMessage(String chatImId, OnDaoListener onDaoListener) {
		new DeleteAllMessageTask(chatImId, onDaoListener).execute();
	}

	/**
	 * 得到chat前面的chat
	 * 
	 * @param chat_id
	 * @param chat
	 * @param onDaoReturnObjListener
	 */
	public static void getPrevChat(String chat_id, PersonalChatMessage chat, OnDaoReturnObjListener onDaoReturnObjListener) {
		new GetPrevChatTask(chat, chat_id, onDaoReturnObjListener).execute();
	}

	/**
	 * 得到chat后面的chat
	 * 
	 * @param chat_id
	 * @param chat
	 * @param onDaoReturnObjListener
	 */
	public static void getNextChat(String chat_id, PersonalChatMessage chat, OnDaoReturnObjListener onDaoReturnObjListener) {
		new GetNextChatTask(chat, chat_id, onDaoReturnObjListener).execute();
	}

	/**
	 * 获取所有聊天信息
	 * 
	 * @param ql
	 */
	public static void getAll(OnDaoFindListener ql) {
		new GetAllTask(ql).execute();
	}

	/**
	 * 根据位置获取固定数量聊天信息
	 * 
	 * @param chat_id
	 * @param chat
	 * @param numOfOnePage
	 * @param mode
	 * @param ql
	 */
	public static void getBeforeOrAfter(String chat_id, PersonalChatMessage chat, int numOfOnePage, String mode, OnDaoFindListener ql) {
		// mode must be "<" or ">". Any other string yields an empty list, and null throws.
		new GetBeforeOrAfterTask(mode, chat, chat_id, numOfOnePage, ql).execute();
	}

	/**
	 * 获取一条消息的准确位置
	 * 
	 * @param chat_id
	 * @param chat_id_position
	 * @param onDaoReturnIntListener
	 */
	public static void getPosition(String chat_id, int chat_id_position, OnDaoReturnIntListener onDaoReturnIntListener) {
		// The result is 1-based: the number of earlier messages in the chat plus one.
		new GetPositionTask(chat_id, chat_id_position, onDaoReturnIntListener).execute();

	}

	/**
	 * 返回该用户对应的总共的消息条数
	 * 
	 * @param chat_id
	 * @param onDaoReturnIntListener
	 */
	public static void getMSGCount(String chat_id, OnDaoReturnIntListener onDaoReturnIntListener) {
		new GetMsgCountTask(chat_id, onDaoReturnIntListener).execute();

	}

}
