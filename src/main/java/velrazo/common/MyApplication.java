/*
 * Keeps one shared registry of open activities in the order they were added, so any screen can
 * finish others or close the whole app. addActivity finishes older instances of the same local
 * class name before appending. getLastActivity and getFormerActivity read the last two entries,
 * and exit finishes every activity and ends the process. The public state ints are shared flags,
 * and each add resets detailState to -1.
 */
package velrazo.common;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application{
	//全局的Application，保存打开的Activity列表
	private static MyApplication instance;
	private List<Activity> activityList=new LinkedList<Activity>();
	public int detailState=-1;
	public int maintainState=0;
	public int updateState=0;
	private MyApplication(){}
	//单例模式中获取唯一的MyApplication实例
	public static MyApplication getInstance(){
		// Created on the first call and handed back on every later one.
		if(null==instance){
			instance=new MyApplication();
		}
		return instance;
	}
	//添加Activity到容器中
	public void addActivity(Activity activity){
		if(activityList!=null){
			// Removing the activity first keeps the loops below from finishing the activity being
			// added.
			activityList.remove(activity);// 再次加入（如“重试”）时不结束自己
			// Adding MainActivity finishes every other tracked activity.
			if (activity.getLocalClassName().equals("MainActivity")) {
				for (Activity tracked : activityList) {
					tracked.finish();
				}
			}
			// Matches are collected first and removed afterwards, because removing from
			// activityList while iterating it would throw ConcurrentModificationException.
			List<Activity> delActivityList = new LinkedList<Activity>();
			for (Activity tracked : activityList) {
				if (activity.getLocalClassName().equals(
						tracked.getLocalClassName())) {
					delActivityList.add(tracked);
				}
			}
			for (Activity tracked : delActivityList) {
				delActivity(tracked);
				tracked.finish();
			}
		}
		activityList.add(activity);
		detailState=-1;
	}
	//遍历所有Activity并finish，然后退出程序
	public void exit(){
		for(Activity activity:activityList) {
			activity.finish();
		}
		// System.exit ends the process once every tracked activity has been asked to finish.
		System.exit(0);
	}
	//从容器中移除Activity
	public int delActivity(Activity activity){
		int result = -1;
		if(activityList != null &&activityList.contains(activity)){
			// Removes the last occurrence; the result stays -1 whether or not anything was
			// removed.
			int index = activityList.lastIndexOf(activity);
			activityList.remove(index);
		}
		return result;
	}
	//获取当前Activity（栈顶Activity）
	public Activity getLastActivity(){
		Activity backActivity = null;
		// An empty list yields null.
		if(activityList != null && activityList.size() >=1){
			backActivity = activityList.get(activityList.size()-1);
		}
		return backActivity;
	}
	//获取栈顶Activity的前一个Activity
	public Activity getFormerActivity(){
		Activity formerActivity = null;
		// Needs at least two entries; otherwise null.
		if(activityList!=null && activityList.size()>=2){
			formerActivity = activityList.get(activityList.size()-2);
		}
		return formerActivity;
	}
}
