package com.pellavio;

import com.pellavio.rsa.RsaCodingUtil;
import com.pellavio.util.Log;
import com.pellavio.util.SecurityUtil;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebController {  
	
	
	public String ReturnUrl(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Set before any parameter is read, otherwise the container decodes parameter values with
		// its default charset.
		request.setCharacterEncoding("utf-8");
		Log.getAllParamLog(request); // 记录全部参数到日志

		Map<String, String> paramMap = new TreeMap<String, String>(); //排序Map
		Enumeration<String> e = request.getParameterNames();// 获取参数名
		while (e.hasMoreElements()) {
			String paraStr = e.nextElement();
			if (paraStr != null) {
				// getParameter keeps only the first value when a name is repeated.
				paramMap.put(paraStr, request.getParameter(paraStr)); //Map放入
			}
		}
		String cerpath = PellavioAction.getWebRoot()+"CER/"+PellavioAction.getConstants().get("cer.name");
		
		//验证
		if (paramMap.containsKey("data_content") == false) throw new Exception("缺少验签参数！[data_content]");
		// Only data_content is decrypted. Any exception from the decrypt or decode below
		// propagates, and an empty decrypt result throws, so "OK" is returned only after both succeed.
		String RSign = paramMap.get("data_content");
		String PostString = RsaCodingUtil.decryptByPubCerFile(RSign, cerpath);
		if (PostString.isEmpty()) throw new Exception("Decryption is incorrect!");
		PostString = SecurityUtil.Base64Decode(PostString);
		Log.Write("=====返回查询数据解密结果:"+PostString);
		
		return "OK";
	}

}
