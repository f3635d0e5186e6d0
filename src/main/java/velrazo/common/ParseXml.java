/*
 * Reads small flat XML files into string maps, taking values from the direct child elements of the
 * root. Files come from the app's internal files directory (version.xml or any given path) or from
 * the classpath resource config.xml. Each is opened as a stream for getNodeList, which parses it
 * with DOCTYPE declarations refused and closes it. parseXml or getValueByPathAndKey then pick out
 * elements by name. Failures are printed and reported as null, except from parseXml, which throws.
 */
package velrazo.common;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import velrazo.main.UpdateActivity;

/**
 * 解析XML文件,放在HashMap中
 * 输入地址,返回HaspMap;
 * 出错返回null
 * 
 */
public class ParseXml {
	//定义变量
	private String versionXmlName;
	/**
	 * Absolute path of the app's internal files directory, fixed at construction.
	 */
	private final String path;
	private Activity mActivity;
	//构造函数
	public ParseXml(Activity activity) {
		 super();
		 this.versionXmlName = "version.xml";
		 path = activity.getApplicationContext().getFilesDir()
			 .getAbsolutePath();
		 mActivity = activity;
	}
	//解析XML，将子节点放在HashMap中
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		//获取所有节点
		NodeList childNodes = getNodeList(inStream);
		// getChildNodes also returns whitespace text nodes between elements, so only element nodes
		// are read. For <root><version>2</version><api>/a</api></root> the map becomes {version=2,
		// api=/a}; other element names are ignored and a repeated name keeps its last value. If
		// getNodeList returned null, this loop throws and the exception reaches the caller.
		for (int j = 0; j < childNodes.getLength(); j++) {
			//遍历每一个节点
			Node childNode = childNodes.item(j);
			//如果节点类型是ELEMENT_NODE，将值存到HashMap中
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				if ("version".equals(childElement.getNodeName())) {
					hashMap.put("version", childElement.getFirstChild()
							.getNodeValue());
				} else if ("name".equals(childElement.getNodeName())) {
					hashMap
							.put("name", childElement.getFirstChild()
									.getNodeValue());
				} else if ("url".equals(childElement.getNodeName())) {
					hashMap.put("url", childElement.getFirstChild()
							.getNodeValue());
				} else if ("api".equals(childElement.getNodeName())) {
					hashMap.put("api", childElement.getFirstChild()
							.getNodeValue());
				} else if ("version".equals(childElement.getNodeName())) {
					hashMap.put("version", childElement.getFirstChild()
							.getNodeValue());
				}
			}
		}
		return hashMap;
	}

	public String getVersionXmlName() {
		return versionXmlName;
	}

	public String getApiUrl() {
		// Stays null when version.xml is missing, is empty or fails to parse; the exception is
		// printed, not thrown.
		String strApiUrl = null;
		try {
			// 返回HaspMap对象
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			// 获取XML文件
			String strXmlPath = getXmlPath();
			File mFile = new File(strXmlPath);
			if (!exists(mFile)) {
				//不存在则报错
				System.out.println("XML文件不存在:" + strXmlPath);
			} else {
				//存在则解析
				InputStream inStream = new FileInputStream(mFile);
				mHashMap = parseXml(inStream);
				strApiUrl = mHashMap.get("api");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("getApiUrl():" + strApiUrl);
		return strApiUrl;
	}
	//获取XML文件地址
	public String getXmlPath() {
		// With path being the files directory, this is that directory followed by "/version.xml".
		String strXmlPath = path + "/" + versionXmlName;
		return strXmlPath;
	}
	//获取images地址
	public String getImagePath(){
		// The trailing slash lets callers append a file name directly.
		String strImagePath = path + "/images/";
		return strImagePath;
	}
	//获取资源config.xml,并返回解析后的对象HashMap
	public HashMap<String, String> getConfigHashMap() {
		HashMap<String, String> mHashMap = null;
		try {
			System.out.println("获取配置文件(config.xml)的HashMap:");
			// If config.xml is not on the classpath the stream is null, so getNodeList catches the
			// parse failure and returns null, parseXml then throws, and this method returns null.
			InputStream inStream = ParseXml.class.getClassLoader()
					.getResourceAsStream("config.xml");
			//解析inStream
			mHashMap = parseXml(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mHashMap;
	}
	//获取config.xml文件中的版本号
	public String getConfigVersionUrl() {
		String strConfigVersionUrl = null;
		try {
			InputStream inStream = ParseXml.class.getClassLoader()
					.getResourceAsStream("config.xml");
			HashMap<String, String> mHashMap = parseXml(inStream);
			// Same config.xml lookup, returning only the version entry, or null on any failure.
			strConfigVersionUrl = mHashMap.get("version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strConfigVersionUrl;
	}

	//解析XML文件,返回HaspMap对象
	public HashMap<String, String> getParseXmlHashMap() {
		HashMap<String, String> mHashMap = null;
		UpdateActivity updateActivity = new UpdateActivity(mActivity);
		String strXmlPath = getXmlPath();
		File mFile = new File(strXmlPath);
		// When version.xml is missing or empty, the path from UpdateActivity.getVersionXml is
		// tried instead and gets the same existence check below.
		if (!exists(mFile)) {
			//不存在则通过UpdateActivity获取文件路径
			strXmlPath = updateActivity.getVersionXml();
		}
		mFile = new File(strXmlPath);
		if (!exists(mFile)) {
			//仍不存在则报错
			System.out.println("XML文件不存在:" + strXmlPath);
		} else {
			//存在则解析
			try {
				InputStream inStream = new FileInputStream(mFile);
				// A parse failure is printed and leaves the result null.
				mHashMap = parseXml(inStream);
			} catch (Exception e) {
				System.out.println("解析XML文件时出错:" + strXmlPath);
				e.printStackTrace();
			}
		}
		return mHashMap;
	}
	//根据路径和key,获取字段对应的Value
	public String getValueByPathAndKey(String strXmlPath, String key) {
		String strValue = null;
		try {
			NodeList mNodeList = getNodeListByPath(strXmlPath);
			// A null node list from a missing or unparsable file makes getLength throw; the catch
			// then leaves the result null.
			for (int j = 0; j < mNodeList.getLength(); j++) {
				Node childNode = mNodeList.item(j);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if (key.equals(childElement.getNodeName())) {
						strValue = childElement.getFirstChild()
								.getNodeValue();
					}
				}
				// Stops at the first element whose name equals key, so later elements with that
				// name are ignored.
				if (strValue != null) {
					break;
				}
			}
		} catch (Exception e) {
			System.out.println("解析XML文件时出错:" + strXmlPath);
			e.printStackTrace();
		}
		System.out.println("根据key获取文件里的某属性值:" + strValue);
		return strValue;
	}
	
	//根据路径,获取所有子节点ChildNodes
	public NodeList getNodeListByPath(String strXmlPath) {
		NodeList childNodes = null;
		//如果文件不存在,则不处理
		File mFile = new File(strXmlPath);
		// Uses the File overload, so a zero-length file counts as missing and yields null.
		if (!exists(mFile)) {
			System.out.println("文件不存在:" + strXmlPath);
		} else { //InputStream不为空,解析获得所有子节点ChildNodes
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(mFile);
			} catch (Exception e) {
				System.out.println("从" + strXmlPath + "获取InputStream时出错");
				e.printStackTrace();
			}
			if (inStream != null) 
			{
				childNodes = getNodeList(inStream);
			}
		}
		return childNodes;
	}
		
	//解析inStream获得所有子节点ChildNodes,返回类型NodeList; inStream在此关闭
	public NodeList getNodeList(InputStream inStream) {
		NodeList childNodes = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			//禁止DOCTYPE及外部实体，解析器不支持该特性时忽略
			try {
				// Refusing DOCTYPE declarations keeps DTDs and external entities out of the parse;
				// a parser that lacks this feature throws ParserConfigurationException, which is
				// ignored so parsing still proceeds.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			Element root = document.getDocumentElement();
			// Only the root's direct children are returned; the DOM is held in memory, so the list
			// stays usable after the stream is closed below.
			childNodes = root.getChildNodes();
		} catch (Exception e) {
			System.out.println("解析inStream获得所有子节点时出错.");
			e.printStackTrace();
		} finally {
			// The stream is closed here on success and failure alike, so callers must not reuse
			// it.
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception ignored) {
			}
		}
		return childNodes;
	}

	//判断文件是否存在,存在且可读,返回true
	public boolean exists(String strFileUrl) {
		boolean bRet = false;
		File mFile = new File(strFileUrl);
		// Requires a readable regular file; unlike the File overload, it accepts an empty one.
		if (mFile.exists() && mFile.isFile() && mFile.canRead()) {
			bRet = true;
		}
		return bRet;
	}

	//判断文件是否存在,文件大小为0时返回false
	public boolean exists(File mFile) {
		boolean bRet = false;
		if (mFile.exists() && mFile.isFile()) {
			// A zero-byte file counts as absent; readability is not checked here, so an unreadable
			// file only fails when it is opened.
			if (mFile.length() > 0) {
				bRet = true;
			}
			System.out.println("文件:" + mFile.getPath() + ",大小:"
					+ mFile.length());
		} 
		return bRet;
	}
}
