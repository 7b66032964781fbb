/*
 * Fetches the exams and quizzes a teacher can send scores for and turns the JSON into Exam
 * objects. doHttpRequest posts the account id, checks the success flag, builds the nested exam
 * tree and the flat quiz list, and returns both in one map. toSubject reads the subject fields
 * that both shapes share. Failures inside the try come back as an unsuccessful Result with a
 * message, not as an exception.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Exam;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Subject;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发成绩：考试（"exam"，每场考试的班级及各班科目）和测验（"quiz"，一个班一个科目）
 */
public class ExamNameClassSubjectListTask extends AbstractTask<HashMap<String, List<Exam>>> {

	public ExamNameClassSubjectListTask(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<HashMap<String, List<Exam>>> doHttpRequest(Object... params) {
		// params[0] must be the LoginedUser. The cast sits outside the try, so a missing or
		// wrongly typed argument throws out of the method instead of becoming a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());

		try {
			String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getExamNameClassSubjectList2.htm",
					paramMap, loginedUser.getAccountId());

			// StringUtils.isEmpty is true for both null and "", so either one gives the
			// connection-failure message.
			if (StringUtils.isEmpty(result)) {
				return new Result<HashMap<String, List<Exam>>>(false, "连接服务器失败");
			}

			LogUtils.debug(result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// A missing success key throws JSONException and ends in the data-error result;
				// any value other than "1" takes the else branch.
				if ("1".equals(resultObject.getString("success"))) {
					List<Exam> exams = new ArrayList<Exam>();
					// Exams nest three deep: examList, then objectClassList per exam, then
					// objectSubjectList per class. One missing key anywhere throws and discards
					// everything parsed so far.
					JSONArray examArray = resultObject.getJSONArray("examList");
					for (int i = 0; i < examArray.length(); i++) {
						JSONObject examObject = examArray.getJSONObject(i);
						Exam exam = new Exam();
						exam.setId(examObject.getString("examId"));
						exam.setName(examObject.getString("examName"));
						List<Clazz> clazzes = new ArrayList<Clazz>();
						JSONArray classArray = examObject.getJSONArray("objectClassList");
						for (int j = 0; j < classArray.length(); j++) {
							JSONObject classObject = classArray.getJSONObject(j);
							Clazz clazz = new Clazz(classObject.getString("classId"), classObject.getString("className"));
							List<Subject> subjects = new ArrayList<Subject>();
							JSONArray subjectArray = classObject.getJSONArray("objectSubjectList");
							for (int k = 0; k < subjectArray.length(); k++) {
								subjects.add(toSubject(subjectArray.getJSONObject(k)));
							}
							clazz.setSubjectList(subjects);
							clazzes.add(clazz);
						}
						exam.setClassList(clazzes);
						exams.add(exam);
					}

					// Quizzes are flat, and each entry names one class and one subject directly.
					// For example, {examId:"q1", classId:"c1", subjectId:"s1", ...} becomes Exam
					// q1 holding Clazz c1, whose single subject is s1.
					List<Exam> quizzes = new ArrayList<Exam>();
					JSONArray quizArray = resultObject.getJSONArray("quizList");
					for (int i = 0; i < quizArray.length(); i++) {
						JSONObject quizObject = quizArray.getJSONObject(i);
						Exam quiz = new Exam();
						quiz.setId(quizObject.getString("examId"));
						quiz.setName(quizObject.getString("examName"));
						Clazz clazz = new Clazz(quizObject.getString("classId"), quizObject.getString("className"));
						// toSubject reads subjectId and subjectName from the quiz object itself,
						// because a quiz has no subject array.
						clazz.setSubject(toSubject(quizObject));
						quiz.setClazz(clazz);
						quizzes.add(quiz);
					}

					// Callers look the lists up under "exam" and "quiz"; on success both keys are
					// always present, though either list may be empty.
					HashMap<String, List<Exam>> map = new HashMap<String, List<Exam>>();
					map.put("exam", exams);
					map.put("quiz", quizzes);
					return new Result<HashMap<String, List<Exam>>>(true, null, map);
				} else {
					return new Result<HashMap<String, List<Exam>>>(false, resultObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<HashMap<String, List<Exam>>>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			// Catches any other exception from the request or parsing, runtime ones included, and
			// reports a generic request error without logging it.
			return new Result<HashMap<String, List<Exam>>>(false, "请求异常");
		}
	}

	private Subject toSubject(JSONObject object) throws JSONException {
		Subject subject = new Subject();
		subject.setId(object.getString("subjectId"));
		subject.setName(object.getString("subjectName"));
		return subject;
	}

}
