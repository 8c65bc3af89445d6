/*
 * Sends a transaction number with an amount through the same encrypt, post and decrypt round trip
 * as the other requests. It logs the system result code and, when that code is S_0000, the
 * business code and message. Unlike the others, transContent here is a single JSON object rather
 * than an array.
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

public class T_1001_008_03 {

    public static void main(String[] args) throws Exception {
        /**=========================公共参数：start=====================================**/
        String transNo = "TNO1568776132878";//*交易流水号
        // The amount stays the string 0.3, so the JSON carries a string value and no rounding or
        // scaling happens here.
        String transMoney = "0.3";//交易金额

        // 商户私钥(pfx)
        String pfxpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.pfx";
        String pfxpwd = "YOUR_PFX_PASSWORD";
        //  宝付公钥证书(cer)
        String cerpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.cer"; //宝付公钥证书

        String memberId = "YOUR_MEMBER_ID";// 商户号
        String terminalId = "YOUR_TERMINAL_ID";// 终端号
        String serviceTp = "T-1001-008-03";// 接口编号

        Map<String,String> HeaderData = new HashMap<String,String>();
        HeaderData.put("memberId", memberId);
        HeaderData.put("terminalId", terminalId);
        HeaderData.put("serviceTp", serviceTp);
        HeaderData.put("verifyType", "1");
        Map<String,Object> BodyData = new TreeMap<String,Object>();

        /**=========================公共参数：end====================================**/


        /**=========================请求参数：start=====================================**/

        Map<String,String> transContent1 = new TreeMap<String,String>();

        // The map is converted straight to a JSONObject, so transMoney 0.3 and transNo
        // TNO1568776132878 become one object, not a one-element array.
        transContent1.put("transNo", transNo);
        transContent1.put("transMoney", transMoney);
        JSONObject jsonO= JSONObject.fromObject(transContent1);
        BodyData.put("transContent", jsonO);
        /**=========================请求参数：end====================================**/


        Map<String,Object> contentData = new TreeMap<String,Object>();
        contentData.put("header", HeaderData);
        contentData.put("body", BodyData);
        JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
        // The text is captured before content joins HeaderData, so the encrypted header holds only
        // the four plain fields.
        String Jsonstr = jsonObjectFromMap.toString();

        Log.Write("序列化：" + Jsonstr);
        //base64编码
        String base64str = SecurityUtil.Base64Encode(Jsonstr);
        //RSA加密
        String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath,pfxpwd);

        // content is added only now, so it travels in the form without being encrypted into
        // itself.
        HeaderData.put("content", data_content);

        String PostString = HttpUtil.RequestForm("https://vgw.pellavio.com/union-gw/api/" + HeaderData.get("serviceTp") + "/transReq.do", HeaderData);
        Log.Write("请求返回：" + PostString);
        // An empty decryption result is treated as a certificate mismatch and raises an exception.
        PostString= RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
        if(PostString.isEmpty()){
            Log.Write( "=====检查解密公钥是否正确！");
            throw new Exception("Decryption is incorrect!");
        }
        // The decrypted text is still Base64 and is decoded before parsing.
        PostString= SecurityUtil.Base64Decode(PostString);
        Log.Write("=====返回查询数据解密结果:" + PostString);
        JSONObject json= JSONObject.fromObject(PostString);
        JSONObject header= JSONObject.fromObject(json.get("header"));
        Log.Write("sysRespCode:"+header.getString("sysRespCode"));
        if("S_0000".equals(header.getString("sysRespCode"))){
            JSONObject body= JSONObject.fromObject(json.get("body"));
            JSONObject transHeader= JSONObject.fromObject(body.get("transHeader"));
            Log.Write("returnCode="+transHeader.getString("returnCode")+",returnMsg="+transHeader.getString("returnMsg"));
       }

    }
}
