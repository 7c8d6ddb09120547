package com.elberex.core.providers.admin_channel

import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.message.MessagesIsNewBean
import com.elberex.objectstore.DaoExtender
import com.elberex.objectstore.DaoProvider
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessagesProvider @Inject constructor(
    @MessagesDao daoProvider: DaoProvider,
)  : DaoExtender<Int, MessageBean>(daoProvider, MessageBean::class.java) {

    fun getUnreadCount(): Int {
        return try {
            val builder = dao.queryBuilder()

            builder.selectColumns("is_new", "is_new_offline")
                .where()
                .eq("is_new", true)

            builder.query().count { it.isNew }
        } catch (ex: SQLException) {
            ex.printStackTrace()
            0
        }
    }

    fun saveAsRead(id: Int) {
        try {
            val builder = dao.updateBuilder()

            builder.updateColumnValue("is_new", false)
            builder.where().idEq(id)

            builder.update()
        } catch (ex: SQLException) {
            ex.printStackTrace()
        }
    }

    fun getIsNewIds(): List<Int> {
        return try {
            val builder = dao.queryBuilder()

            builder.selectColumns("id")
                .selectColumns("is_new")
            builder.where()
                .eq("is_new", true)

            builder.query()
        } catch (ex: SQLException) {
            ex.printStackTrace()
            listOf()
        }.map { it.id }
    }

    @Throws(Exception::class)
    fun saveAsRead(ids: IntArray) {
        dao.callBatchTasks {
            ids.forEach {
                val builder = dao.updateBuilder()
                    .updateColumnValue("is_new", false)
                    .updateColumnValue("is_new_offline", MessagesIsNewBean(it))
                builder.where().idEq(it)

                builder.update()
            }
        }
    }

    fun unblockMessage(id: Int) {
        try {
            val builder = dao.updateBuilder()

            builder.updateColumnValue("is_blocked", false)
            builder.updateColumnValue("is_new", false)
            builder.updateColumnValue("is_new_offline", MessagesIsNewBean(id))

            builder.where().idEq(id)

            builder.update()
        } catch (ex: SQLException) {
            ex.printStackTrace()
        }
    }

    fun getPage(page: Int, perPage: Int): List<MessageBean> {
        return dao.queryBuilder()
            .offset(page * perPage.toLong())
            .limit(perPage.toLong())
            .orderBy("send_date", false)
            .query()
    }
}
