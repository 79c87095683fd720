package net.sf.json.resultwrapper;

import java.io.Serializable;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class JSONResult implements Serializable {
	private static final long serialVersionUID = 7786513957559292853L;

	public static final int AUTHORITY_ERROR = -4; // 权限错误 

	public static final int CURRENT_OBJECT_NOTEXIST = 2; //当前对象不存在
	public static final int OPERATION_FAILED = -5; // 操作有问题
	public static final int PARAM_ERROR = -3; // 参数出错
	public static final int SERVER_INTERNAL_ERROR = -500;
	/**
	 * The default status for a new result. Error codes are negative except
	 * CURRENT_OBJECT_NOTEXIST, which is positive 2.
	 */
	public static final int SUCCESS = 1; // 代表成功了
	public static final int USER_NOTEXIST = -1;
	public static final int USER_NOTLOGIN = -2; // 用户没有在登录状态
	/**
	 * 返回前端结果
	 */
	private int status = SUCCESS;
	/**
	 * 返回数据
	 */
	private Object data = null;

	public JSONResult() {

	}

	public Object getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public JSONObject toJSONObject() {
		return toJSONObject(false);
	}

	/**
	 * {"status":..., "data":...}; json-lib turns beans, maps and lists in data into JSON. A null
	 * data is JSON null, or a new empty data set when newDataset is true.
	 */
	public JSONObject toJSONObject(boolean newDataset) {
		JSONObject json = new JSONObject();
		json.element("status", status);
		json.element("data", data != null ? data : newDataset ? new JSONObject() : JSONNull.getInstance());
		return json;
	}

}
