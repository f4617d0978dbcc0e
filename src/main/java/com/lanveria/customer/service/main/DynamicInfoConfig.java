/*
 * Stores five tab flags (appeal, report, advise, bot, chat) and converts them to and from one
 * integer bit mask. The flags are static fields, so every constructor overwrites values shared by
 * all instances and every getter returns the latest write. A builder sets the flags from ints and
 * build() stores them; flagString() encodes them. restore() reads a saved decimal mask into
 * tabValues, which load() then decodes.
 */
package com.lanveria.customer.service.main;

import android.content.Context;
import android.util.Log;

import com.lanveria.customer.service.utils.ConnectionReadiness;

import org.json.JSONObject;

/***
 * 调用方法：
 * （1）通过 DynamicInfoConfigBuilder 设置各个动态标签项，再调用 build()
 * （2）flagString() 返回各标签项组合成的位标志字符串
 * （3）restore(context) 读取已保存的标志；load(true) 返回含有各个动态标签的新对象，
 *      load(false) 只更新静态成员并返回 null
 * 	 通过isAppeal()获得是否包含申诉的标签项，显示和隐藏操作均基于此
 *
 */
public class DynamicInfoConfig {
	private static boolean appeal;
	private static boolean report;
	private static boolean advise;
	private static boolean chat;
	private static boolean bot;
	/**
	 * Saved mask read by restore(); it stays 0 until a non-empty record is restored, so load()
	 * before that yields all flags false.
	 */
	private static int tabValues;
		
	private DynamicInfoConfig(DynamicInfoConfigBuilder builder){
		appeal=builder.appeal;
		report=builder.report;
		advise=builder.advise;
		bot=builder.bot;
		chat=builder.chat;
	}
	
	private DynamicInfoConfig(boolean appeal,boolean report,boolean advise,boolean bot,boolean chat){
		this.appeal=appeal;
		this.report=report;
		this.advise=advise;
		this.bot=bot;
		this.chat=chat;
	}
	
	public boolean isAppeal(){
		return appeal;
	}
	
	public boolean isReport(){
		return report;
	}
	
	public boolean isAdvise(){
		return advise;
	}
	
	public boolean isChat(){
		return chat;
	}
	public boolean isBot(){
		return bot;
	}
	
	private int appealBit(){
		return isAppeal()?0x1:0;
	}
	
	private int reportBit(){
		return isReport()?0x2:0;
	}
	
	private int adviseBit(){
		return isAdvise()?0x4:0;
	}
	
	private int botBit() {
		return isBot() ? 0x8 : 0;
	}
	
	private int chatBit(){
		return isChat()?0x10:0;
	}
	
	/**
	 * The bits are distinct, so the sum equals a bitwise OR: appeal, report and chat set gives
	 * 1+2+16 = 19.
	 */
	private int tabFlags(){
		return appealBit()+reportBit()+adviseBit()+botBit()+chatBit();
	}
	
	public String flagString(){
		return String.valueOf(tabFlags());
	}
	 
	
	/**
	 * Decodes tabValues with the same bit values as the *Bit() methods; for example a mask of 13
	 * (1+4+8) gives appeal, advise and bot true, report and chat false.
	 */
	public static DynamicInfoConfig load(boolean rebuild){
		  boolean isAppear=(tabValues&0x1)==0x1;
		  boolean isInform=(tabValues&0x2)==0x2;
		  boolean isAdvise=(tabValues&0x4)==0x4;
		  boolean isBot = (tabValues & 0x8) == 0x8; 
		  boolean isChat=(tabValues&0x10)==0x10;
	      Log.d("DynamicInfoConfig", "setDynamicTabsShow: tabValues: "+tabValues+",isAppear: "+isAppear+",isInform: "+isInform+",isAdvise: "+isAdvise+",isBot: "+isBot+",isChat: "+isChat);
		  if(rebuild) { //调用DynamicInfoConfig.load(true)时不要修改成员变量
			  return new DynamicInfoConfig(isAppear,isInform,isAdvise,isBot,isChat);
		  }else {
			  DynamicInfoConfig.appeal=isAppear;
			  DynamicInfoConfig.report=isInform;
			  DynamicInfoConfig.advise=isAdvise;
			  DynamicInfoConfig.bot=isBot;
			  DynamicInfoConfig.chat=isChat;
			  return null;
		  }
	  }
	
	
	/**
	 * Returns false and leaves tabValues unchanged when the record is empty; a non-numeric record
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static boolean restore(Context context) {
		String tabsRecord = ConnectionReadiness.getTabsRecord(context);
		if (!"".equals(tabsRecord)) {
			tabValues = Integer.valueOf(tabsRecord);
			return true;
		} 
		return false;
	}
	
	/**
	* @Description: 把此类包含的成员变量的值转化为json对象字符串，方便调试
	* @return String 返回类型
	 */
	public String toString() {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("appeal", isAppeal());
			jobj.put("report", isReport());
			jobj.put("advise", isAdvise());
			jobj.put("bot", isBot());
			jobj.put("chat", isChat());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
	
	 
	/**
	 * Every flag defaults to true, so an untouched builder yields "31" from flagString() after
	 * build().
	 */
	public static class DynamicInfoConfigBuilder{
		private boolean appeal=true;
		private boolean report=true;
		private boolean advise=true;
		private boolean chat=true;
		private boolean bot=true;
		
		/**
		 * Only the value 1 turns a flag on; 0, 2 or any other int turns it off. The other setters
		 * follow the same rule.
		 */
		public DynamicInfoConfigBuilder setAppeal(int appeal){
			this.appeal=appeal==1;
			return this;
		}
		
		public DynamicInfoConfigBuilder setReport(int report){
			this.report=report==1;
			return this;
		}
		
		public DynamicInfoConfigBuilder setAdvise(int advise){
			this.advise=advise==1;
			return this;
		}
		
		public DynamicInfoConfigBuilder setBot(int bot) {
			this.bot = bot == 1;  
			return this;
		}
		
		public DynamicInfoConfigBuilder setChat(int chat){
			this.chat=chat==1;
			return this;
		}
		
		
		public DynamicInfoConfig build(){
			return new DynamicInfoConfig(this);
		}
	}
}
