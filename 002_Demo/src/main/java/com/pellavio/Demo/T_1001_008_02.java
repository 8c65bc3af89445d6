/*
 * Queries one earlier transaction by transNo and an optional batch id, using the same round trip
 * as the settlement request. The JSON is Base64-encoded, encrypted with the PFX private key and
 * posted with the header values as a form. The reply is decrypted with the certificate, decoded
 * and parsed for its result codes.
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
 * 查询单笔
 */
public class T_1001_008_02 {


    /**
     * transNo has the TNO-plus-epoch-milliseconds form produced by the settlement request, so a
     * value from that run can be queried here.
     */
    public static void main(String[] args) throws Exception {


        /**=========================公共参数：start=====================================**/
        String transNo = "TNO1568776132878";//*交易流水号
        // Left empty, the batch id is still sent as a key with an empty string value.
        String transBatchId = "";//交易批次号

        // 商户私钥(pfx)
        String pfxpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.pfx";
        String pfxpwd = "YOUR_PFX_PASSWORD";
        //  宝付公钥证书(cer)
        String cerpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.cer";
        String memberId = "YOUR_MEMBER_ID";// 商户号
        String terminalId = "YOUR_TERMINAL_ID";// 终端号
        String serviceTp = "T-1001-008-02";// 接口编号

        Map<String,String> HeaderData = new HashMap<String,String>();
        HeaderData.put("memberId", memberId);
        HeaderData.put("terminalId", terminalId);
        HeaderData.put("serviceTp", serviceTp);
        HeaderData.put("verifyType", "1");
        Map<String,Object> BodyData = new TreeMap<String,Object>();


        /**=========================公共参数：end====================================**/


        /**=========================请求参数：start=====================================**/
        List<Map> list = new ArrayList<Map>();
        // The criteria sit in a one-element list, so transContent serializes as a JSON array.
        Map<String,String> transContent1 = new TreeMap<String,String>();

        transContent1.put("transNo", transNo);
        transContent1.put("transBatchId", transBatchId);
        list.add(transContent1);
        JSONArray jsonArr = JSONArray.fromObject(list);
        BodyData.put("transContent", jsonArr);

        /**=========================请求参数：end====================================**/


        Map<String,Object> contentData = new TreeMap<String,Object>();
        contentData.put("header", HeaderData);
        contentData.put("body", BodyData);
        JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
        // Serialization happens before content is added to HeaderData, so the encrypted header
        // holds only memberId, terminalId, serviceTp and verifyType.
        String Jsonstr = jsonObjectFromMap.toString();

        Log.Write("序列化：" + Jsonstr);
        //base64编码
        String base64str = SecurityUtil.Base64Encode(Jsonstr);
        //RSA加密
        String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath,pfxpwd);

        HeaderData.put("content", data_content);

        // All HeaderData entries, now including content, are posted as form fields to a path that
        // embeds serviceTp.
        String PostString = HttpUtil.RequestForm("https://vgw.pellavio.com/union-gw/api/" + HeaderData.get("serviceTp") + "/transReq.do", HeaderData);
        Log.Write("请求返回：" + PostString);
        // An empty result is treated as a wrong certificate and stops the run with an exception.
        PostString= RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
        if(PostString.isEmpty()){
            Log.Write( "=====检查解密公钥是否正确！");
            throw new Exception("Decryption is incorrect!");
        }
        PostString= SecurityUtil.Base64Decode(PostString);
        Log.Write("=====返回查询数据解密结果:" + PostString);
        JSONObject json= JSONObject.fromObject(PostString);
        JSONObject header= JSONObject.fromObject(json.get("header"));
        Log.Write("sysRespCode:"+header.getString("sysRespCode"));
        // Only a sysRespCode of S_0000 leads to reading returnCode and returnMsg from
        // body.transHeader.
        if("S_0000".equals(header.getString("sysRespCode"))){
            JSONObject body= JSONObject.fromObject(json.get("body"));
            JSONObject transHeader= JSONObject.fromObject(body.get("transHeader"));
            Log.Write("returnCode="+transHeader.getString("returnCode")+",returnMsg="+transHeader.getString("returnMsg"));
        }

    }

}
