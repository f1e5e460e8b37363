/*
 * Holds a fixed catalog of bracketed text tags, each mapped to an emoticon drawable and split into
 * four groups, and turns the tags it finds in a message into inline images. The constructor fills
 * the four TreeMaps. initData then copies each map, in sorted key order, into a tag list and a
 * matching icon list, and appends one extra entry paired with the expression_delete drawable.
 * parStringToSpannable builds a regex from the tag lists and looks each match up in the maps. The
 * getters hand out the live fields, not copies.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionStorage {
	
	/**
	 * Tag-to-drawable-id maps, one per group. The constructor fills them with 23, 23, 23 and 12
	 * entries. TreeMap keeps the keys in String natural order, which fixes the order of the lists
	 * built from them.
	 */
	private TreeMap<String, Integer> mapOne = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapTwo = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapThree = new TreeMap<String, Integer>();
	private TreeMap<String, Integer> mapFour = new TreeMap<String, Integer>();
	
	/**
	 * Tag text for each group, index-aligned with the matching expIcon list. Each list ends with
	 * the extra delete tag, so the sizes are 24, 24, 24 and 13. These lists, not the maps, feed
	 * buildPattern.
	 */
	private List<String> expContentOne;
	private List<String> expContentTwo;
	private List<String> expContentThree;
	private List<String> expContentFour;
	
	/**
	 * Drawable ids for each group: index i is the icon for the tag at index i of the matching
	 * expContent list.
	 */
	private List<Integer> expIconOne;
	private List<Integer> expIconTwo;
	private List<Integer> expIconThree;
	private List<Integer> expIconFour;

	private static ExpressionStorage expressionStorage = null;
	
	/**
	 * The maps must be filled before initData runs, because initData only copies what is already
	 * in them.
	 */
	private ExpressionStorage()
	{
		mapOne.put("[HI]", R.drawable.expression_hi);
		mapOne.put("[厚住]", R.drawable.expression_hold);
		mapOne.put("[NO]", R.drawable.expression_no);
		mapOne.put("[OK]", R.drawable.expression_ok);
		mapOne.put("[爱心]", R.drawable.expression_aixin);
		mapOne.put("[拜拜]", R.drawable.expression_baibai);
		mapOne.put("[鄙视]", R.drawable.expression_bishi);
		mapOne.put("[闭嘴]", R.drawable.expression_bizui);
		mapOne.put("[便便]", R.drawable.expression_bianbian);
		mapOne.put("[擦汗]", R.drawable.expression_cahan);
		mapOne.put("[菜刀]", R.drawable.expression_caidao);
		mapOne.put("[吃饭]", R.drawable.expression_chifan);
		mapOne.put("[捶地]", R.drawable.expression_chuidi);
		mapOne.put("[呲牙]", R.drawable.expression_ziya);
		mapOne.put("[大哭]", R.drawable.expression_daku);
		mapOne.put("[担心]", R.drawable.expression_danxin);
		mapOne.put("[淡定]", R.drawable.expression_danding);
		mapOne.put("[蛋糕]", R.drawable.expression_dangao);
		mapOne.put("[到点]", R.drawable.expression_daodian);
		mapOne.put("[得意]", R.drawable.expression_deyi);
		mapOne.put("[点头]", R.drawable.expression_diantou);
		mapOne.put("[顶个]", R.drawable.expression_ding);
		mapOne.put("[奋斗]", R.drawable.expression_fendou);
		
		mapTwo.put("[愤怒]", R.drawable.expression_fennu);
		mapTwo.put("[尴尬]", R.drawable.expression_ganga);
		mapTwo.put("[给力]", R.drawable.expression_geili);
		mapTwo.put("[鼓掌]", R.drawable.expression_guzhang);
		mapTwo.put("[广播]", R.drawable.expression_guangbo);
		mapTwo.put("[鬼脸]", R.drawable.expression_guilian);
		mapTwo.put("[害怕]", R.drawable.expression_haipa);
		mapTwo.put("[汗颜]", R.drawable.expression_hanyan);
		mapTwo.put("[哼哼]", R.drawable.expression_hengheng);
		mapTwo.put("[坏笑]", R.drawable.expression_huaixiao);
		mapTwo.put("[惊讶]", R.drawable.expression_jingya);
		mapTwo.put("[纠结]", R.drawable.expression_jiujie);
		mapTwo.put("[咖啡]", R.drawable.expression_kafei);
		mapTwo.put("[开心]", R.drawable.expression_kaixin);
		mapTwo.put("[狂喜]", R.drawable.expression_kuangxi);
		mapTwo.put("[困啊]", R.drawable.expression_kun);
		mapTwo.put("[礼物]", R.drawable.expression_liwu);
		mapTwo.put("[路过]", R.drawable.expression_luguo);
		mapTwo.put("[玫瑰]", R.drawable.expression_meigui);
		mapTwo.put("[喷血]", R.drawable.expression_pengxue);
		mapTwo.put("[钱啊]", R.drawable.expression_qian);
		mapTwo.put("[潜水]", R.drawable.expression_qianshui);
		mapTwo.put("[强啊]", R.drawable.expression_qiang);
		
		mapThree.put("[切啊]", R.drawable.expression_qie);
		mapThree.put("[拳击]", R.drawable.expression_quanji);
		mapThree.put("[弱啊]", R.drawable.expression_ruo);
		mapThree.put("[色啊]", R.drawable.expression_se);
		mapThree.put("[闪了]", R.drawable.expression_shan);
		mapThree.put("[生病]", R.drawable.expression_shengbing);
		mapThree.put("[胜利]", R.drawable.expression_shengli);
		mapThree.put("[失望]", R.drawable.expression_shiwang);
		mapThree.put("[示爱]", R.drawable.expression_shiai);
		mapThree.put("[衰啊]", R.drawable.expression_shuai);
		mapThree.put("[思考]", R.drawable.expression_sikao);
		mapThree.put("[调皮]", R.drawable.expression_tiaopi);
		mapThree.put("[音乐]", R.drawable.expression_yinyue);
		mapThree.put("[偷笑]", R.drawable.expression_touxiao);
		mapThree.put("[吐了]", R.drawable.expression_tu);
		mapThree.put("[挖鼻]", R.drawable.expression_wabi);
		mapThree.put("[委屈]", R.drawable.expression_weiqu);
		mapThree.put("[来了]", R.drawable.expression_laile);
		mapThree.put("[握手]", R.drawable.expression_woshou);
		mapThree.put("[无聊]", R.drawable.expression_wuliao);
		mapThree.put("[谢谢]", R.drawable.expression_xiexie);
		mapThree.put("[心碎]", R.drawable.expression_xinsui);
		mapThree.put("[噗嗤]", R.drawable.expression_puzi);
		
		mapFour.put("[夜晚]", R.drawable.expression_yewan);
		mapFour.put("[疑问]", R.drawable.expression_yiwen);
		mapFour.put("[郁闷]", R.drawable.expression_yumen);
		mapFour.put("[晕啊]", R.drawable.expression_yun);
		mapFour.put("[赞个]", R.drawable.expression_zan);
		mapFour.put("[早啊]", R.drawable.expression_zao);
		mapFour.put("[炸弹]", R.drawable.expression_zhadan);
		mapFour.put("[咒骂]", R.drawable.expression_zouma);
		mapFour.put("[猪头]", R.drawable.expression_zhutou);
		mapFour.put("[抓狂]", R.drawable.expression_zhuakuang);
		mapFour.put("[揍人]", R.drawable.expression_zhouren);
		mapFour.put("[足球]", R.drawable.expression_zuqiu);
		initData();
	}
	
	/**
	 * Copies each map's entries in iteration order, which for a TreeMap is sorted key order rather
	 * than the put order above. In group one, "[HI]", "[NO]" and "[OK]" come first, and "[厚住]",
	 * put second, follows them because its first character sorts after ASCII letters.
	 */
	private void initData()
	{
		expIconOne = new ArrayList<Integer>();
		expContentOne = new ArrayList<String>();
		mapOne = getMapOne();
		Set<Map.Entry<String,Integer>> setOne = mapOne.entrySet();
		Iterator<Map.Entry<String,Integer>> iteratorOne = setOne.iterator();
		while(iteratorOne.hasNext())
		{
			Map.Entry<String,Integer> entry = iteratorOne.next();
			expIconOne.add(entry.getValue());
			expContentOne.add(entry.getKey());
		}
		// The appended tag is put into no map, so it exists only in the lists and the pattern; the
		// same holds for the three blocks below.
		expIconOne.add(R.drawable.expression_delete);
		expContentOne.add("[删除]");
		
		expIconTwo = new ArrayList<Integer>();
		expContentTwo = new ArrayList<String>();
		mapTwo = getMapTwo();
		Set<Map.Entry<String,Integer>> setTwo = mapTwo.entrySet();
		iteratorOne = setTwo.iterator();
		while(iteratorOne.hasNext())
		{
			Map.Entry<String,Integer> entry = iteratorOne.next();
			expIconTwo.add(entry.getValue());
			expContentTwo.add(entry.getKey());
		}
		expIconTwo.add(R.drawable.expression_delete);
		expContentTwo.add("[删除]");
		
		expIconThree = new ArrayList<Integer>();
		expContentThree = new ArrayList<String>();
		mapThree = getMapThree();
		Set<Map.Entry<String,Integer>> setThree = mapThree.entrySet();
		iteratorOne = setThree.iterator();
		while(iteratorOne.hasNext())
		{
			Map.Entry<String,Integer> entry = iteratorOne.next();
			expIconThree.add(entry.getValue());
			expContentThree.add(entry.getKey());
		}
		expIconThree.add(R.drawable.expression_delete);
		expContentThree.add("[删除]");
		
		expIconFour = new ArrayList<Integer>();
		expContentFour = new ArrayList<String>();
		mapFour = getMapFour();
		Set<Map.Entry<String,Integer>> setFour = mapFour.entrySet();
		iteratorOne = setFour.iterator();
		while(iteratorOne.hasNext())
		{
			Map.Entry<String,Integer> entry = iteratorOne.next();
			expIconFour.add(entry.getValue());
			expContentFour.add(entry.getKey());
		}
		expIconFour.add(R.drawable.expression_delete);
		expContentFour.add("[删除]");
	}
	
	/**
	 * 静态工厂方法.
	 */
	public static ExpressionStorage getInstance() {
		// The constructor runs on the first call, and every later call returns that same object.
		if (expressionStorage == null) {
			expressionStorage = new ExpressionStorage();
		}
		return expressionStorage;
	}

	/**
	 * 解析信息中的表情
	 */
	public CharSequence parStringToSpannable(CharSequence message, Context ct) {

		CharSequence sequence = message;
		// This is the fallback icon for a match found in no map. The appended delete tag is such a
		// match: the pattern finds it but the lookups below miss it, so "[删除]" in a message is
		// drawn with the expression_aixin image.
		int id = R.drawable.expression_aixin;
		try{
		SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
		sequence = spannableString;
		// The pattern is rebuilt from the four tag lists on every call, so it reflects their
		// current contents.
		Pattern mPattern = buildPattern();
		Matcher matcher = mPattern.matcher(message);	
		while (matcher.find()) {
			int key = id;
			// Groups are checked one to four. Each built-in tag is put into only one map, so the
			// order of the checks does not change the result.
			if (mapOne.containsKey(matcher.group())) {
				key = mapOne.get(matcher.group());
			}else if(mapTwo.containsKey(matcher.group())){
				key = mapTwo.get(matcher.group());
			}else if(mapThree.containsKey(matcher.group())){
				key = mapThree.get(matcher.group());
			}else if(mapFour.containsKey(matcher.group())){
				key = mapFour.get(matcher.group());
			}
			// Every tag is non-empty, so this holds for each match. SPAN_EXCLUSIVE_EXCLUSIVE keeps
			// text inserted at either edge out of the image span.
			if (matcher.end() - matcher.start() > 0) {
				spannableString.setSpan(new ImageSpan(ct, key), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		}catch (Exception e) {
			// On any exception, the spans added so far are dropped and the untouched input is
			// returned.
			sequence = message;
		}
		return sequence;
	}
	
	/**
	 * Builds one alternation of every tag; for example, "[HI]" and "[NO]" give
	 * (\Q[HI]\E|\Q[NO]\E). Each tag is a bracket, text without a closing bracket, then a closing
	 * bracket, so no tag is a prefix of another and the order of the alternatives does not change
	 * which tag matches.
	 */
	private Pattern buildPattern() {
		List<String> strs = new ArrayList<String>();
		strs.addAll(expContentOne);
		strs.addAll(expContentTwo);
		strs.addAll(expContentThree);
		strs.addAll(expContentFour);
		StringBuilder patternString = new StringBuilder(strs.size() * 3);
		patternString.append('(');
		for (String s : strs) {
			// Quoting is needed because '[' and ']' would otherwise open and close a regex
			// character class.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Swaps the trailing '|' for the closing parenthesis. The lists always hold at least the
		// appended delete tags, so there is always a '|' to replace.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	
	
	/**
	 * Changes a caller makes through these getters affect parsing. A tag added to a map but not to
	 * its content list is never matched, because the pattern comes from the lists.
	 */
	public TreeMap<String, Integer> getMapOne() {
		return mapOne;
	}

	public TreeMap<String, Integer> getMapTwo() {
		return mapTwo;
	}

	public TreeMap<String, Integer> getMapThree() {
		return mapThree;
	}

	public TreeMap<String, Integer> getMapFour() {
		return mapFour;
	}

	/**
	 * The content and icon lists of one group share indexes and are meant to be read together.
	 */
	public List<String> getExpContentOne() {
		return expContentOne;
	}

	public List<String> getExpContentTwo() {
		return expContentTwo;
	}

	public List<String> getExpContentThree() {
		return expContentThree;
	}

	public List<String> getExpContentFour() {
		return expContentFour;
	}

	public List<Integer> getExpIconOne() {
		return expIconOne;
	}

	public List<Integer> getExpIconTwo() {
		return expIconTwo;
	}

	public List<Integer> getExpIconThree() {
		return expIconThree;
	}

	public List<Integer> getExpIconFour() {
		return expIconFour;
	}
}
