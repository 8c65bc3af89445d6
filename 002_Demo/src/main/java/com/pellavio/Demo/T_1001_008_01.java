/*
 * Builds one settlement entry, serializes header and body to JSON, Base64-encodes it, encrypts it
 * with the merchant private key from a PFX file and posts it as a form field beside the plain
 * header values. The reply is decrypted with the public certificate, Base64-decoded and parsed for
 * a system code and, on success, a business code and message. HeaderData feeds both the encrypted
 * JSON and the form, so the order of steps around it matters.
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
 * 单笔结算
 */
public class T_1001_008_01 {

    /**
     * The transaction number below is TNO plus the current epoch milliseconds, e.g. 1568776132878
     * gives TNO1568776132878; two runs in the same millisecond would produce the same number.
     */
    public static void main(String[] args) throws Exception {

        /**=========================公共参数：start=====================================**/
        String transNo = "TNO"+System.currentTimeMillis();//*交易流水号
        String transAccNo = "6228480000000000000";//*收款账号
        String transAccName = "测试";//*收款人姓名
        String cardBankName = "农业银行";//开户银行
        // Optional bank details left as empty strings are still put into the entry, so they appear
        // in the JSON as keys with empty values.
        String cardProName = "";// 开户行省名称
        String cardCityName = "";// 开户行市名称
        String cardAccDept = "";// 开户行支行名称
        String cardCnap = "";//联行号
        String transIdCard = "110101190001010000";//*证件号
        String transMobile = "";// 手机号
        String transSummary  = "";// 备注

        //商户私钥(pfx)
        String pfxpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.pfx";
        String pfxpwd = "YOUR_PFX_PASSWORD";
        //宝付公钥证书(cer)
        String cerpath = "C:\\Users\\demo-user\\Downloads\\bfkey_MEMBER_ID@@TERMINAL_ID.cer";
        String memberId = "YOUR_MEMBER_ID";// 商户号
        String terminalId = "YOUR_TERMINAL_ID";// 终端号
        String serviceTp = "T-1001-008-01";// 接口编号

        // This map is serialized as the JSON header and later, with content added, posted as the
        // form parameters.
        Map<String,String> HeaderData = new HashMap<String,String>();
        HeaderData.put("memberId", memberId);
        HeaderData.put("terminalId", terminalId);
        HeaderData.put("serviceTp", serviceTp);
        HeaderData.put("verifyType", "1");
        Map<String,Object> BodyData = new TreeMap<String,Object>();


        /**=========================公共参数：end====================================**/


        /**=========================请求参数：start=====================================**/
        List<Map> list = new ArrayList<Map>();
        // Each entry is a map inside a list, so transContent becomes a JSON array; this run sends
        // one element.
        Map<String,String> transContent1 = new TreeMap<String,String>();

        transContent1.put("transNo", transNo);
        transContent1.put("transAccNo", transAccNo);
        transContent1.put("transAccName", transAccName);
        transContent1.put("cardBankName", cardBankName);
        transContent1.put("cardProName", cardProName);
        transContent1.put("cardCityName", cardCityName);
        transContent1.put("cardAccDept", cardAccDept);
        transContent1.put("cardCnap", cardCnap);
        transContent1.put("transIdCard", transIdCard);
        transContent1.put("transMobile", transMobile);
        transContent1.put("transSummary", transSummary);

        list.add(transContent1);
        JSONArray jsonArr = JSONArray.fromObject(list);
        BodyData.put("transContent", jsonArr);
        /**=========================请求参数：end====================================**/


        Map<String,Object> contentData = new TreeMap<String,Object>();
        contentData.put("header", HeaderData);
        contentData.put("body", BodyData);
        JSONObject jsonObjectFromMap = JSONObject.fromObject(contentData);
        // The JSON text is fixed here, before content is added to HeaderData, so the encrypted
        // payload never contains its own ciphertext.
        String Jsonstr = jsonObjectFromMap.toString();

        Log.Write("序列化：" + Jsonstr);
        //base64编码
        String base64str = SecurityUtil.Base64Encode(Jsonstr);
        //RSA加密
        String data_content = RsaCodingUtil.encryptByPriPfxFile(base64str, pfxpath,pfxpwd);

        // This mutates the map still held by contentData; it reaches only the form because
        // serialization already happened.
        HeaderData.put("content", data_content);

        // The path is built from serviceTp, so changing the interface number also changes the
        // endpoint.
        String PostString = HttpUtil.RequestForm("https://vgw.pellavio.com/union-gw/api/" + HeaderData.get("serviceTp") + "/transReq.do", HeaderData);
        Log.Write("请求返回：" + PostString);
        // An empty decryption result is taken as a key mismatch and aborts the run with an
        // exception.
        PostString= RsaCodingUtil.decryptByPubCerFile(PostString, cerpath);
        if(PostString.isEmpty()){
            Log.Write( "=====检查解密公钥是否正确！");
            throw new Exception("Decryption is incorrect!");
        }
        // Decryption yields Base64 text, which must be decoded before it can be parsed as JSON.
        PostString= SecurityUtil.Base64Decode(PostString);
        Log.Write("=====返回查询数据解密结果:" + PostString);
        JSONObject json= JSONObject.fromObject(PostString);
        JSONObject header= JSONObject.fromObject(json.get("header"));
        Log.Write("sysRespCode:"+header.getString("sysRespCode"));
        // body.transHeader is read only when sysRespCode equals S_0000; any other code ends the
        // run after the log line above.
        if("S_0000".equals(header.getString("sysRespCode"))){
            JSONObject body= JSONObject.fromObject(json.get("body"));
            JSONObject transHeader= JSONObject.fromObject(body.get("transHeader"));
            Log.Write("returnCode="+transHeader.getString("returnCode")+",returnMsg="+transHeader.getString("returnMsg"));
        }
    }
}
