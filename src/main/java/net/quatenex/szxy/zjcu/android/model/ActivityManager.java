/*
 * Keeps a process-wide list of live activities in the order they were added. Screens can then be
 * closed as a group, or the most recent one closed by class.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *1、记录存活的Activity
 *2、关闭栈顶的指定Activity
 *3、关闭所有Activity
 *4、关闭除了指定类外的所有Activity
 */
public final class ActivityManager {
	/**
	 * Copy-on-write list: the finish loops iterate a snapshot, so removals during iteration never
	 * throw ConcurrentModificationException.
	 */
	private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();
	
	/**
	 * 将activity添加到集合中去
	 * @param activity
	 */
	public static void addActivity(Activity activity){
		activities.add(activity);
	}
	
	/**
	 * 从集合中除去当前activity
	 * @param activity
	 */
	public static void removeActivity(Activity activity){
		activities.remove(activity);
	}
	/**
	 * 若最后加入的activity属于mainClass，则移除并关闭它
	 * @param mainClass
	 */
	public static void finishTopActivity(Class<? extends Activity> mainClass){
		// Precondition: the list must be non-empty, otherwise get(-1) throws. The class match is
		// exact, so a subclass of mainClass is not finished.
		Activity activity = activities.get(activities.size()-1);
        if(activity.getClass().equals(mainClass)){
        	if(activities.remove(activity)){
        		activity.finish();
        	}
        }
	}
	/**
	 * 关闭所有activity
	 */
	public static void finishAllActivities(){
		for (Activity activity : activities) {
			activity.finish();
		}	
	}
	
	/**
	 * 关闭除了mainClass外的所有activities
	 * @param mainClass
	 */
	public static void finishAllActivitiesExceptOneActivity(Class<? extends Activity> mainClass){
		for (Activity activity : activities) {
			if (activity.getClass().equals(mainClass)) {
				continue;
			}
			activity.finish();
		}
	}
}
