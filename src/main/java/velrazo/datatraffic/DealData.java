/*
 * Converts between the server's JSON envelope (an object with a "tag" string and a "data" object)
 * and lists of string maps. toList and getResult parse a response and keep its data text in a
 * field; getCountAll and getPage re-parse that stored text, so they must follow one of those
 * calls, or they fall back to 0 and 1. toJson and toJsonByMap build request payloads from maps,
 * and strJson wraps a payload in the envelope.
 */
package velrazo.datatraffic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealData {
	private String tag;
	private String data;
	private ArrayList<HashMap<String, String>> dataList;//存储数据段
	
	private int page = 1;// 当前页，默认第一页
	private int countAll = 0;//总数
	private String result = "";
	
	public String strJson(String tag,String data){
		// data is inserted raw, not quoted, so it must already be JSON; tag "a" with data {"x":1}
		// gives {"tag":"a","data":{"x":1}}.
		String strJson ="{\"tag\":\""+tag+"\",\"data\":"+data+"}";
		return strJson;
	}
	
	public ArrayList<HashMap<String, String>> toList(String jsonStr){
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		if(jsonStr!=null){
			try {
				// Bad JSON, a missing tag or data, or a non-array value are caught below and leave
				// an empty list; this method never returns null.
				JSONObject jsonObject = new JSONObject(jsonStr);
				tag = jsonObject.getString("tag");
				data = jsonObject.getString("data");
				JSONObject data_object = new JSONObject(data);
				// Without a "value" key the list stays empty, while tag and data are still
				// updated.
				if (data_object.has("value")) {// json串中有"value"标签，把标签内容转为列表
					String value = data_object.getString("value");
					list = this.jsonArrayToList(value);
				}
		    } catch (Exception e) {
				System.out.println("将data转化为HashMapList时出错:"+e.toString());
				e.printStackTrace();
			}			
		}
		return list;
	}
	
	public String getTag() {
		return tag;
	}

	/**
	 * 返回集合中的countAll值
	 * 
	 * @return
	 */
	public int getCountAll() {
		// Reset first so a missing key or failed parse yields 0 rather than a value from an
		// earlier call.
		countAll = 0;
		try {
			JSONObject data_object = new JSONObject(data);
			if (data_object.has("countAll")) {
				// The count is read as a string and then parsed, so both "12" and 12 in the JSON
				// give 12.
				countAll=Integer.parseInt(data_object.getString("countAll"));
			}			
		} catch (Exception ex) {			
		}
		return countAll;
	}

	/**
	 * 返回返回集合中当前页
	 * 
	 * @return
	 */
	public int getPage() {
		// Defaults to 1 when data is unset, unparsable, or lacks "page".
		page = 1;
		try {
			JSONObject data_object = new JSONObject(data);
			if (data_object.has("page")) {
				page=Integer.parseInt(data_object.getString("page"));
			}			
		} catch (Exception ex) {			
		}
		return page;
	}
	
	//返回保存结果
	public String getResult(String jsonStr) {
		// Only a "result" equal to 0 after trimming turns this into success; a missing key,
		// another number, a non-number or bad JSON all leave failure.
		result = "失败";
		
		if(jsonStr!=null){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				data = jsonObject.getString("data");
				JSONObject data_object = new JSONObject(data);
				if (data_object.has("result")) {// json串中有"result"标签，为0时表示成功
					System.out.println("result："+data_object.getString("result"));
					
					if(Integer.parseInt(data_object.getString("result").trim())==0)
						result = "成功";
				}
		    } catch (Exception e) {
			}			
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getdata() {
		return dataList;
	}
	
	//将Json的"value"全部内容转为HashMap列表→list
	public ArrayList<HashMap<String, String>> jsonArrayToList(String data) throws Exception
    {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        
        // Each array element must be an object; anything else throws to the caller, which toList
        // catches.
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
        	JSONObject item = jsonArray.getJSONObject(i);
            HashMap<String, String> hMap = new HashMap<String, String>();
            Iterator it = item.keys();
            while (it.hasNext()) {
                String strKey = it.next().toString();
                // Every value is read as a string, so [{"id":3}] becomes one map with id "3", and
                // nested objects become their JSON text.
                hMap.put(strKey, item.getString(strKey));
            }
            list.add(hMap);
        }
        return list;
    }
	
	/**
	 * 
	 * @param arrayList
	 *            （格式：ArrayList<Map<key,value>>）
	 * @return 最后一个Map对应的JSON串
	 * @category 将ArrayList数组转为JSON
	 */
	public String toJson(ArrayList<Map<String, String>> arrayList) {
		JSONArray jsonArray = new JSONArray();
		JSONObject object = null;
		if (arrayList != null) {
			for (Map<String, String> map : arrayList) {
				object = new JSONObject();
				try {
					
					for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
						Object entry = it.next();
						// The key is the text before the first "=" in the entry's "key=value"
						// form; "page=1" gives key "page", and the value is then fetched from the
						// map by that key.
						String[] temp = entry.toString().split("=");// 获取key的值
						object.put(temp[0], map.get(temp[0]).toString());
					}
					jsonArray.put(object);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("将ArrayList转化为JSON出错:" + e.toString());
				}
			}

		} else {
			System.out.println("列表为空！！");
		}
		// Only the object built from the last map is returned, as the javadoc says; with a single
		// map this is the whole payload.
		return object.toString();
	}
	
	/**
	 * 
	 * @param map
	 *            （格式：HashMap<key,value>）
	 * @return JSONObject
	 * @category 将map转为JSON
	 */
	public String toJsonByMap(Map<String ,String> map) {
		JSONObject object = null;
		if (map != null) {
			object = new JSONObject();
			try {				
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Object entry = it.next();
					String[] temp = entry.toString().split("=");// 获取key的值
					object.put(temp[0], map.get(temp[0]).toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("将map转化为JSON时出错:" + e.toString());
			}
		} else {
			System.out.println("map为空！！");
		}
		String jsonString = object.toString();
		System.out.println("toJsonByMap的结果:"+jsonString);
		return jsonString;
	}


}
