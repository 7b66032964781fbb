package net.quatenex.szxy.zjcu.android.view.listener;

/**
 * 
 * 开关组件的回调接口, 它用于处理当组件的开/关状态发生改变时的事件处理
 * 
 */
public interface OnChangedListener {
	/**
	 * 当组件的开/关状态发生改变时
	 * 
	 * @param CheckState 组件的新状态, true为开, false为关
	 */
	public void OnChanged(boolean CheckState);
	
}
