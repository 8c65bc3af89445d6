/*
 * Queries a transaction by its number alone, wrapping the criteria in a one-element array, then
 * runs the shared round trip. The JSON is Base64-encoded, encrypted with the private key and sent
 * as a form POST with the header values. The reply is decrypted with the certificate, decoded and
 * parsed.
 */
package com.pellavio.Demo;

import com.pellavio.rsa.RsaCodingUtil;
import com.pellavio.util.HttpUtil;
import com.pellavio.util.Log;
import com.pellavio.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 单笔及批量扣款查询接口
 */
public class T_1001_008_04 {


    public static void main(String[] args) throws Exception {
        /**=========================公共参数：start=====================================**/
        String transNo = "TNO1568776132878";//*交易流水号

        // 商户私钥(pfx)
        String pfxpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.pfx";
        String pfxpwd = "YOUR_PFX_PASSWORD";
        //  宝付公钥证书(cer)
        String cerpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.cer"; //宝付公钥证书
        String memberId = "YOUR_MEMBER_ID";// 商户号
        String terminalId = "YOUR_TERMINAL_ID";// 终端号
        String serviceTp = "T-1001-008-04";// 接口编号

        Map<String,String> HeaderData = new HashMap<String,String>();
        HeaderData.put("memberId", memberId);
        HeaderData.put("terminalId", terminalId);
        HeaderData.put("serviceTp", serviceTp);
        HeaderData.put("verifyType", "1");


        Map<String,Object> BodyData = new TreeMap<String,Object>();
        // Wrapping the map in a list makes transContent a JSON array even for one number.
        List<Map> list = new ArrayList<Map>();
        Map<String,String> transContent1 = new TreeMap<String,String>();

        // Unlike the other query, only transNo is sent, with no batch id key.
        transContent1.put("transNo", transNo);
        list.add(transContent1);

        JSONArray jsonArr = JSONArray.fromObject(list);
        BodyData.put("transContent", jsonArr);
        /**=========================公共参数：end====================================**/


        Map<String,Object> contentData = new TreeMap<String,Object>();
        contentData.put("header", HeaderData);
        contentData.put("body", BodyData);
        JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
        // The JSON is fixed here; adding content to HeaderData later does not change it.
        String Jsonstr = jsonObjectFromMap.toString();

        Log.Write("序列化：" + Jsonstr);
        //base64编码
        String base64str = SecurityUtil.Base64Encode(Jsonstr);
        //RSA加密
        String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath,pfxpwd);

        HeaderData.put("content", data_content);

        // The form carries every HeaderData entry, including the ciphertext, to a path built from
        // serviceTp.
        String PostString = HttpUtil.RequestForm("https://vgw.pellavio.com/union-gw/api/" + HeaderData.get("serviceTp") + "/transReq.do", HeaderData);
        Log.Write("请求返回：" + PostString);
        // Decryption uses the certificate at cerpath; an empty result stops the run with an
        // exception.
        PostString= RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
        if(PostString.isEmpty()){
            Log.Write( "=====检查解密公钥是否正确！");
            throw new Exception("Decryption is incorrect!");
        }
        // Base64 decoding follows decryption, reversing the order used when sending.
        PostString= SecurityUtil.Base64Decode(PostString);
        Log.Write("=====返回查询数据解密结果:" + PostString);
        JSONObject json= JSONObject.fromObject(PostString);
        JSONObject header= JSONObject.fromObject(json.get("header"));
        // json-lib's getString throws when a key is missing, so a reply without header.sysRespCode
        // ends the run here.
        Log.Write("sysRespCode:"+header.getString("sysRespCode"));
        // Business fields are read from body.transHeader only when sysRespCode equals S_0000.
        if("S_0000".equals(header.getString("sysRespCode"))){
            JSONObject body= JSONObject.fromObject(json.get("body"));
            JSONObject transHeader= JSONObject.fromObject(body.get("transHeader"));
            Log.Write("returnCode="+transHeader.getString("returnCode")+",returnMsg="+transHeader.getString("returnMsg"));
        }

    }

}
