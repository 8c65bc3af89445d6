/*
 * Builds one encrypted order request for service T-1001-024-01, posts it to the gateway and logs
 * the decoded reply. The header and body maps are serialized together to JSON, Base64-encoded and
 * encrypted with the private key read from the PFX file. The ciphertext is then added to the
 * header map, and only that header map is posted as form fields. The reply is decrypted with the
 * public certificate and Base64-decoded before logging, and any failure is thrown out of main.
 */
package com.pellavio.Demo;

import com.pellavio.rsa.RsaCodingUtil;
import com.pellavio.util.FormatUtil;
import com.pellavio.util.HttpUtil;
import com.pellavio.util.Log;
import com.pellavio.util.SecurityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

public class T100102401 {
	
	public static void main(String[] args) throws Exception {
		// 商户提交银行等测试参数
		String orderAmt = "1000";
		String memberId = "YOUR_MEMBER_ID"; //商号
		String terminalId = "YOUR_TERMINAL_ID"; //终端号
		
		String pfxpath = "D:/CER_EN_DECODE/AgreementPay/TestAgr/bfkey_YOUR_MEMBER_ID@@YOUR_TERMINAL_ID.pfx"; //私钥证书
		String cerpath = "D:/CER_EN_DECODE/AgreementPay/TestAgr/bfkey_YOUR_MEMBER_ID@@YOUR_TERMINAL_ID.cer"; //公钥证书
		String pfx_pwd = "YOUR_PFX_PASSWORD"; //私钥密码
		
		String ServerUrl = "https://vgw.pellavio.com/union-gw/api/T-1001-024-01/transReq.do";
		
		Map<String, String> HeaderPost = new HashMap<String, String>();
		HeaderPost.put("memberId", memberId);
		HeaderPost.put("terminalId", terminalId); // 终端号 
		HeaderPost.put("serviceTp", "T-1001-024-01");
		HeaderPost.put("verifyType", "1"); // 报文加密方式
		
		//组织请求参数
		String Trans_Id = "TID"+FormatUtil.CreateAeskey(25);
		Log.Write("商户订单号："+Trans_Id);
		// Local clock time down to the second as 14 digits, matching the tradeDate format named
		// below.
		String tradeDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		//交易数据
		Map<String, String> BodyData = new TreeMap<String, String>();
		BodyData.put("memberTransId", Trans_Id); // 商户交易号
		BodyData.put("memberId", memberId); //商户号
		BodyData.put("terminalId", terminalId); //终端号
		BodyData.put("tradeDate", tradeDate); //订单日期时间,yyyyMMddHHmmss
		BodyData.put("orderAmt", orderAmt); //订单金额
		BodyData.put("notifyUrl", "http://10.0.60.66:8080/MBNotifyWeb/ReturnUrl.action"); //异步通知地址
		BodyData.put("reqAddtion", "请求附加信息"); //请求附加信息 
		BodyData.put("tradeCode", "0"); //交易类型
		
		//分润信息置空
		BodyData.put("shareInfo", ""); //分润信息
		BodyData.put("shareNotifyUrl", ""); //分润通知地址
		
		// The header map goes in by reference, so the "content" entry added later would show up
		// here too, but serialization happens before that.
		Map<String, Object> contentData = new TreeMap<String, Object>();
		contentData.put("header", HeaderPost);
		contentData.put("body", BodyData);
		
		JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
		String Jsonstr = jsonObjectFromMap.toString();
		Log.Write("序列化："+Jsonstr);
		String base64str = SecurityUtil.Base64Encode(Jsonstr);
		String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath, pfx_pwd);
		// Added after serialization, so the encrypted JSON holds the header without "content",
		// while the posted form carries it.
		HeaderPost.put("content", data_content);
		String PostString = HttpUtil.RequestForm(ServerUrl, HeaderPost); //提交数据
		
		//应答验签及解密
		Log.Write("请求返回："+PostString);
		// The raw reply is treated as ciphertext; decrypting first and Base64-decoding second
		// undoes the request's encode-then-encrypt order.
		PostString = RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
		String PostStrDe = SecurityUtil.Base64Decode(PostString);
		Log.Write("请求返回(明)："+PostStrDe);
		
	}
}
