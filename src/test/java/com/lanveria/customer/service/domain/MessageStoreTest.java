package com.lanveria.customer.service.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.lanveria.customer.service.client.mqttv3.MqttMessage;
import com.lanveria.customer.service.utils.MessageConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	@Test
	public void chatMessageRoundTripsThroughTheStore() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "lanveria_kefu.db", null);
		MessageDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMessageDao();

		MqttMessage voice = new MqttMessage();
		voice.setFrom("11314");
		voice.setType(MqttMessage.Type.VOICE);
		voice.setDirect(MqttMessage.Direct.SEND);
		voice.setStatus(MqttMessage.Status.FAIL);
		voice.setMsgTime(1700000000123L);
		voice.setPullmsgTime(1700000000100L);
		voice.setSourceUri(Uri.parse("file:///sdcard/v/a.amr"));
		voice.setUploadUrl("upload/a.amr");
		voice.setVoiceLength(7);
		Message row = MessageConverter.toDbMessage(voice);
		assertNull("an unsaved message has no key", dao.getKey(row));
		long rowId = dao.insert(row);

		MqttMessage other = new MqttMessage();
		other.setFrom("other");
		other.setType(MqttMessage.Type.TXT);
		other.setDirect(MqttMessage.Direct.RECEIVE);
		other.setTextMessageBody("hi appkefu_f001");
		dao.insert(MessageConverter.toDbMessage(other));

		List<MqttMessage> back = MessageConverter.toMqttMessages(
				dao.queryBuilder().where(MessageDao.Properties.From.eq("11314")).list(), RuntimeEnvironment.getApplication());
		assertEquals(1, back.size());
		MqttMessage m = back.get(0);
		assertEquals(rowId, m.getId());
		assertEquals(MqttMessage.Type.VOICE, m.getType());
		assertEquals(MqttMessage.Direct.SEND, m.getDirect());
		assertEquals(MqttMessage.Status.FAIL, m.getStatus());
		assertEquals(1700000000123L, m.getMsgTime());
		assertEquals(1700000000100L, m.getPullmsgTime());
		assertEquals("/sdcard/v/a.amr", m.getSourceRealPath(RuntimeEnvironment.getApplication()));
		assertEquals("upload/a.amr", m.getUploadUrl());
		assertEquals(7, m.getVoiceLength());

		m.setStatus(MqttMessage.Status.SUCCESS);
		dao.update(MessageConverter.toDbMessage(m));
		assertEquals(MqttMessage.Status.getStatus(0), MessageConverter.toMqttMessage(dao.loadByRowId(rowId)).getStatus());
		assertEquals("the oldest row comes first", Long.valueOf(rowId), dao.queryRaw("limit ?,?", "0", "1").get(0).getId());
		assertEquals(2, dao.count());
	}
}
