/*
 * Posts a new class share. It reads the optional voice file and each listed picture into byte
 * arrays, packs them with the text and metadata into one NewClassShareMessage, sends it over the
 * socket and waits. The reply's type code is then mapped to a Result with a user-facing message. A
 * file that fails to read is logged and dropped, so the share is still sent with whatever could be
 * loaded.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

/**
 * 发送班级分享
 * 
 */
public class AddClassShareTask extends MAbstractTask<Object> {

	public AddClassShareTask( Context context) {
		super(context);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		Result<Object> result = null;
		// Seven positional arguments are expected in this order: text, share type, voice path,
		// comma-separated picture paths, audio length, pics, topId. These casts run before the try
		// block, so a wrong type throws instead of becoming a failed Result.
		String words = (String) params[0];// 内容
		Integer type = (Integer) params[1];// 分享类型
		String soundPath = (String) params[2];//语音路径
		String picsPath = (String) params[3];//照片的路径，逗号分隔
		Integer timeLength = (Integer) params[4];//音频的时长
		String pics = (String) params[5];
		String topId = (String) params[6];
		
		byte[] sounds = null;//语音字节数组
		// An empty voice path leaves sounds null, and so does a read failure; the share then goes
		// out without audio.
		if(!Validators.isEmpty(soundPath)){
			try{
				sounds = FileUtils.getVoiceBytes(soundPath);
			}catch (Exception e){
				LogUtils.error(e);
			}
		}
		List<Integer> picsLength = null;//照片长度集合
		List<byte[]> picsByte = null;//图片字节数组集合
		// picsSize counts only the pictures actually read, so it always matches the sizes of
		// picsLength and picsByte; for "a.jpg,b.jpg" where b.jpg cannot be read, picsSize is 1 and
		// each list holds one entry.
		int picsSize = 0;
		// With no picture paths, both lists stay null rather than empty.
		if(!Validators.isEmpty(picsPath)){
			picsLength = new ArrayList<>();
			picsByte = new ArrayList<>();
			String[] picPathArray = picsPath.split(",");
			for(String s : picPathArray){
				try{
					byte[] pic = com.selmelia.andframe.bigapple.io.FileUtils.readFileToByteArray(new File(s));
					picsLength.add(pic.length);
					picsByte.add(pic);
					picsSize++;
				}catch (Exception e){
					LogUtils.error(e);
				}
				
			}
		}
		
		try {
			// Blocks until the matching reply arrives; a TimeoutException from this call is caught
			// below.
			AbstractMessage responseMessage = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(),new NewClassShareMessage(words, picsSize, picsLength, picsByte, sounds, timeLength, type, pics, topId));
			if (responseMessage != null) {
				if (responseMessage instanceof NewClassShareRespMessage) {
					NewClassShareRespMessage shareMessage = (NewClassShareRespMessage) responseMessage;
					switch (shareMessage.getType()) {
					case 1:// 分享成功
						result = new Result<Object>(true, "分享成功");
						break;
					case 3:// 保存语音异常
						result = new Result<Object>(false, "保存分享语音异常");
						break;
					case 4:// 保存图片异常
						result = new Result<Object>(false, "保存分享图片异常");
						break;
					case 6:// 已分享过一样的
						result = new Result<Object>(false, "已分享过同一条");
						break;
					case 7:// 没有班级信息
						result = new Result<Object>(false, "没有班级信息,无法发送分享");
						break;
					case 5:// 拼接返回json异常
						result = new Result<Object>(false, "拼接返回json异常");
						break;
					// An unrecognised code fails with no message and carries the raw type code as
					// the payload.
					default:
						result = new Result<Object>(false, null, shareMessage.getType());
						break;
					}
				} else {
					result = new Result<Object>(false, "服务器返回数据错误");
				}
			} else {
				// A null reply is reported as a failure to reach the server.
				result = new Result<Object>(false, "连接服务器失败");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<Object>(false, "请求超时");
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Object>(false, "请求异常");
		}
		return result;
	}
}
