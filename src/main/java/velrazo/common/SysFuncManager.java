/*
 * Builds current local time strings from a fresh Calendar on every call, zero-padding each field
 * to two digits through a private helper. The no-argument form gives the full date and time, while
 * the overload picks a single part or half by a format keyword.
 */
package velrazo.common;

import java.util.Calendar;

public class SysFuncManager {
	
	//初始化系统函数类
	public SysFuncManager(){
		
	}
	
	//系统时间
	public String SysTime(){
		Calendar sys_calendar=Calendar.getInstance();
		String time="";	
		// Calendar.MONTH counts from zero, hence the +1; with month index 2, day 5 and time
		// 9:07:03 the result has the form "YYYY-03-05 09:07:03", with hours in 24-hour form.
		time=sys_calendar.get(Calendar.YEAR)+"-"+formatTime(sys_calendar.get(Calendar.MONTH)+1)+"-"+formatTime(sys_calendar.get(Calendar.DAY_OF_MONTH))+" "+formatTime(sys_calendar.get(Calendar.HOUR_OF_DAY))+":"+formatTime(sys_calendar.get(Calendar.MINUTE))+":"+formatTime(sys_calendar.get(Calendar.SECOND));	
		return time;
	}
	//系统时间重载(参数可选："yyyy-MM-dd"、"hh:mm:ss"、"yyyy"、"MM"、"dd"、"hh"、"mm"、"ss")
	public String SysTime(String time_type){
		Calendar sys_calendar=Calendar.getInstance();
		// Returned unchanged when the keyword matches none of the eight checks; a null keyword
		// throws NullPointerException at the first equals.
		String time="0000-00-00 00:00:00";	
		if(time_type.equals("yyyy-MM-dd"))
			time=sys_calendar.get(Calendar.YEAR)+"-"+formatTime(sys_calendar.get(Calendar.MONTH)+1)+"-"+formatTime(sys_calendar.get(Calendar.DAY_OF_MONTH));
		if(time_type.equals("hh:mm:ss"))
			time=formatTime(sys_calendar.get(Calendar.HOUR_OF_DAY))+":"+formatTime(sys_calendar.get(Calendar.MINUTE))+":"+formatTime(sys_calendar.get(Calendar.SECOND));
		if(time_type.equals("yyyy"))
			time=""+sys_calendar.get(Calendar.YEAR);
		if(time_type.equals("MM"))
			time=""+formatTime(sys_calendar.get(Calendar.MONTH)+1);
		if(time_type.equals("dd"))
			time=""+formatTime(sys_calendar.get(Calendar.DAY_OF_MONTH));
		// "hh" still reads HOUR_OF_DAY, so it yields 00 to 23.
		if(time_type.equals("hh"))
			time=""+formatTime(sys_calendar.get(Calendar.HOUR_OF_DAY));
		if(time_type.equals("mm"))
			time=""+formatTime(sys_calendar.get(Calendar.MINUTE));
		if(time_type.equals("ss"))
			time=""+formatTime(sys_calendar.get(Calendar.SECOND));
		return time;
	}
	
	//格式化系统时间
	private String formatTime(int t){
		// Values from 0 to 9 get a leading zero, so 7 becomes "07" while 12 stays "12".
		if(t>=10)
			return (""+t);
		else
			return ("0"+t);
	}

}
