/*
 * Builds a plain-text rank report for one domain from three requests to alexa.cn. A GET of the
 * search page yields the regional ranks and a showHint token, whose second and third comma fields
 * are posted to a second endpoint for the rank figures. A third POST returns server details. Each
 * answer is split and paired by index with rankLabels or serviceLabels, one labelled line per
 * field. The result is null unless the page and a three-part token were found.
 */
package com.mj.alexarank.query;

import com.mj.alexarank.util.HttpUtil;
import com.mj.alexarank.util.RegexUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlexaRankFetcher extends QueryBase {
    private static final String TAG = AlexaRankFetcher.class.getSimpleName();

    /**
     * Eight labels matched by index to the *-separated fields; every odd index repeats 排名变化趋势.
     */
    private static final String[] rankLabels = new String[] { "当日排名", "排名变化趋势", "一周平均排名",
            "排名变化趋势", "一月平均排名", "排名变化趋势", "三月平均排名", "排名变化趋势", };
    private static final String[] serviceLabels = new String[] { "Google PR", "服务器IP", "IP所在地",
            "服务器类型", "协议类型", "页面类型", };

    /**
     * 解析传入的域名，并向alexa排名服务器发起请求查询其排名，返回查询结果
     */
    public static String fetchReport(String domain) {
        String reportStr = null;
        domain = domain.replaceAll("http://", "").replaceAll("^www\\.", "").replaceAll("^www$", "");
        if (domain != null && !domain.equals("")) {
            // 拼装alexa排名网站及关键参数
            String searchURI = "http://www.alexa.cn/index.php";
            StringBuilder tempSb = new StringBuilder();
            tempSb.append(searchURI).append("?url=").append(domain);
            searchURI = tempSb.toString();

            // 查询域名并获取结果
            String retStr = HttpUtil.get(domain, searchURI);
            if (retStr != null && !retStr.equals("")) {
                // 从查询结果中，提取表单所需各参数
                String timeAndKey = RegexUtils.firstGroup(retStr,
                        "showHint\\(\\'(.+?)\\'\\)");
                if (timeAndKey != null && !timeAndKey.equals("")) {
                    // Only a token with exactly three comma-separated parts goes on; the first
                    // part is not used.
                    String[] timeAndKeys = timeAndKey.split(",");
                    if (timeAndKeys.length == 3) {
                        String timeParam = timeAndKeys[1];
                        String keyParam = timeAndKeys[2];
                        // 拼装最终的查询结果
                        StringBuilder finalReport = new StringBuilder();
                        // 解析域名查询结果，提取区域排名信息
                        String regionRankInfo = RegexUtils.firstGroup(retStr,
                                "<div class=\"biaoge\" style=\"height:75px; overflow:hidden\">(.+?)</div>");
                        // firstGroup returns an empty string when the div is missing, so no li
                        // items are found and this section adds only the blank line below.
                        // Dropping the font tags and turning each <br /> into ": " joins the lines
                        // of one item into a single line of text.
                        regionRankInfo = regionRankInfo.replaceAll("<font>", "").replaceAll("</font>",
                                "").replaceAll("<br />", ": ");
                        Elements regionItems = Jsoup.parse(regionRankInfo).getElementsByTag("li");

                        // 循环组装区域排名信息
                        for (Element item : regionItems) {
                            String itemText = item.text();
                            if (itemText.indexOf("其他") < 0) {
                                finalReport.append(itemText).append("\n");
                            }
                        }
                        finalReport.append("\n");

                        StringBuilder postInfo = new StringBuilder();
                        postInfo.append("url=").append(domain).append("&sig=").append(timeParam);
                        postInfo.append("&keyt=").append(keyParam);
                        String resultInfo = HttpUtil.post(domain, "http://www.alexa.cn/api0523.php",
                                postInfo.toString());

                        // A failed POST returns an empty string, and splitting it still gives one
                        // empty field, printed as 当日排名 with no value.
                        String[] rankInfo = resultInfo.split("\\*");
                        if (rankInfo != null && rankInfo.length > 0) {
                            for (int i = 0; i < rankInfo.length; i++) {
                                String rankResult = rankInfo[i];
                                // Fields past the last of rankLabels are dropped; a leading "-"
                                // is shown as 升 and "+" as 降.
                                if (i < rankLabels.length) {
                                    // Every sign in the field is replaced, so for example -120
                                    // becomes 升120 and +35 becomes 降35.
                                    rankResult = rankResult.replaceAll("\\-", "升").replaceAll("\\+", "降");
                                    finalReport.append(rankLabels[i]).append(": ").append(rankResult)
                                            .append("\n");
                                }
                            }
                        }
                        finalReport.append("\n");

                        // 获取并组装alexa查询的其他信息，包括google pr, 域名所属服务器ip地址、所在地等
                        String serviceInfo = HttpUtil.post(domain, "http://www.alexa.cn/inc.php", "url="
                                + domain);
                        // serviceLabels has six entries, so fields past index 5 are dropped.
                        String[] serviceInfos = serviceInfo.split("\\|\\|");
                        if (serviceInfos != null && serviceInfos.length > 0) {
                            for (int i = 0; i < serviceInfos.length && i < serviceLabels.length; i++) {
                                String serviceResult = serviceInfos[i];
                                finalReport.append(serviceLabels[i]).append(": ").append(serviceResult)
                                        .append("\n");
                            }
                        }
                        // Reached only after the page and a three-part token were found; either
                        // POST may still have failed and left its section with empty values.
                        reportStr = finalReport.toString();
                    }
                }
            }
        }
        return reportStr;
    }
}
