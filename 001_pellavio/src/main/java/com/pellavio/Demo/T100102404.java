/*
 * Sends a request for service T-1001-024-04 whose body holds only an earlier order's memberTransId
 * and the merchant id. It follows the same path as the other demos. Header and body are serialized
 * to JSON, Base64-encoded and encrypted with the PFX private key. The ciphertext is added to the
 * header map, which is then posted as form fields. The reply is decrypted with the public
 * certificate, Base64-decoded and logged.
 */
package com.pellavio.Demo;

import com.pellavio.rsa.RsaCodingUtil;
import com.pellavio.util.HttpUtil;
import com.pellavio.util.Log;
import com.pellavio.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

public class T100102404 {
	public static void main(String[] args) throws Exception {
		// 商户提交银行等测试参数
		
		String memberTransId = "TID9F503B181F20DD1D1ECBF2979"; //下单的工单号
		String memberId = "YOUR_MEMBER_ID"; //商号
		String terminalId = "YOUR_TERMINAL_ID"; //终端号
		
		String pfxpath = "D:/CER_EN_DECODE/AgreementPay/TestAgr/bfkey_YOUR_MEMBER_ID@@YOUR_TERMINAL_ID.pfx"; //私钥证书
		String cerpath = "D:/CER_EN_DECODE/AgreementPay/TestAgr/bfkey_YOUR_MEMBER_ID@@YOUR_TERMINAL_ID.cer"; //公钥证书
		String pfx_pwd = "YOUR_PFX_PASSWORD"; //私钥密码
		
		String ServerUrl = "https://vgw.pellavio.com/union-gw/api/T-1001-024-04/transReq.do";
		
		Map<String, String> HeaderPost = new HashMap<String, String>();
		HeaderPost.put("memberId", memberId);
		HeaderPost.put("terminalId", terminalId); // 终端号 
		HeaderPost.put("serviceTp", "T-1001-024-04");
		HeaderPost.put("verifyType", "1"); // 报文加密方式
		
		//组织请求参数
		
		//交易数据
		Map<String, String> BodyData = new TreeMap<String, String>();
		BodyData.put("memberTransId", memberTransId); // 下单工单号
		BodyData.put("memberId", memberId); //商户号
		
		Map<String, Object> contentData = new TreeMap<String, Object>();
		contentData.put("header", HeaderPost);
		contentData.put("body", BodyData);
		
		JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
		String Jsonstr = jsonObjectFromMap.toString();
		Log.Write("序列化："+Jsonstr);
		String base64str = SecurityUtil.Base64Encode(Jsonstr);
		String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath, pfx_pwd);
		// Set after serialization; the posted form has "content" but the encrypted header does
		// not.
		HeaderPost.put("content", data_content);
		String PostString = HttpUtil.RequestForm(ServerUrl, HeaderPost); //提交数据
		
		//应答验签及解密
		Log.Write("请求返回："+PostString);
		// Certificate decryption comes before Base64 decoding, the reverse of the request's steps.
		PostString = RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
		String PostStrDe = SecurityUtil.Base64Decode(PostString);
		Log.Write("请求返回(明)："+PostStrDe);
		
	}
}
