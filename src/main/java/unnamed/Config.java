/*
 * Holds the game's global settings and all player-visible text tables as public static fields,
 * with no methods. The fonts and sizes are computed once at class load, in declaration order. The
 * weapon and goods tables are parallel arrays indexed alike, so names, descriptions and prices
 * must keep the same length and order. Dialogue scripts are arrays of "type|text" strings, and the
 * tip replies come in granted/refused pairs for three occasions.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

/*
 * 游戏设置与文字表
 */
public final class Config
{
	//启动时先显示标志画面
	public static boolean showSplash = true;
	//小屏布局（第一个场景为 2）
	public static boolean useSmallLayout = true;
	//主菜单可直接退出
	public static boolean canQuit = true;
	//联网被拒绝后置为 true
	public static boolean noNetwork = false;

	//字体
	public static Font font = Font.getFont(0, 0, 8);
	/**
	 * Static fields initialise top to bottom, so font must stay declared above this line and
	 * lineHeight below it; reordering them would read a null font or a zero height.
	 * Font.getFont(0, 0, 8) asks for the system face, plain style, small size.
	 */
	public static int fontHeight = font.getHeight();
	//滚动文字的行高
	public static int lineHeight = fontHeight + 4;
	//数字宽度（粗体）
	public static int digitWidth = Font.getFont(0, 1, 8).charWidth('0');

	/**
	 * One generator is shared by the whole program; the default Random constructor seeds it, so
	 * its sequences differ between runs.
	 */
	public static Random random = new Random();

	//淡出帧数
	public static int fadeFrames = 20;

	//对话框按钮：类型 1 用 0/1，其他用 2/4
	public static String[] dialogButtonLabels = { "是", "否", "确定", "", "取消" };

	//软键文字
	public static String[] softKeyLabels = {
		"", "", "确定", "继续", "返回", "装备", "卸下", "", "集市", "购买", "", "菜单",
		"", "", "", "", "武器", "武器", "道具", "道具", "跳过", "上传", "本地", "在线"
	};

	//游戏中的帮助
	public static String[] gameHelp = {
		"左右键或4、6键移动，上下键或2、8键切换武器，武器自动射击。竞技和小偷模式中，左软键进入集市，0键选择武器。右软键打开菜单。守住围墙，别让害虫糟蹋菜园！"
	};

	//主菜单页面：[0] 关于，[1] 帮助
	public static String[] aboutAndHelp = {
		"关于\n明朝初年，淮阳县猎户郑老爹卧床不起，临终前把一把弹弓交给儿子郑振华。\n"
			+ "振华遵从爹的嘱咐，来到城东员外家看守菜园。\n"
			+ "菜园里害虫成群结队，白天啃菜叶，夜里翻围墙，还有小贼混在其中偷钱。\n"
			+ "振华要靠手中的武器和员外给的工钱，一关一关守住围墙。\n"
			+ "害虫首领大豪猪和虫王更是凶猛异常，只有更好的武器才能打败它们。\n"
			+ "守过全部三十关，就能开启竞技模式和小偷模式。\n"
			+ "在竞技模式中取得的积分可以上传到网络排行，与各地玩家一比高下。\n"
			+ "弹弓、硬弓、连弩、神臂弓、火枪、火箭、鸟铳……十二种武器各有所长，有的克制某种害虫，有的对某种害虫不起作用。\n"
			+ "员外的集市里还能雇用砖瓦匠和民兵，种上带刺的蔷薇花墙。\n"
			+ "愿你守住菜园，让爹娘放心！\n"
			+ "故事与人物纯属虚构。",
		"帮助\n【操作】\n左右键或4、6键：移动\n上下键或2、8键：切换武器\n武器自动射击\n右软键：游戏菜单\n"
			+ "【关卡模式】\n共三十关，消灭所有害虫即可过关，围墙被攻破则游戏结束。\n"
			+ "过关获得金币，可在集市购买武器和道具，之后选择装备的武器。\n"
			+ "【竞技模式】\n消灭的害虫越多积分越高，积分可上传网络排行。\n"
			+ "【小偷模式】\n小偷溜到围墙下会偷走金币，金币用完游戏结束。\n"
			+ "竞技和小偷模式中，左软键进入集市，0键选择武器。\n"
			+ "【道具】\n修补围墙、加固围墙、砖瓦匠、民兵、放烟民兵、民兵升级、蔷薇花墙、蔷薇花刺、英雄升级。\n"
			+ "【存档】\n游戏菜单中可以存档，共三个存档位，在主菜单读取。"
	};

	//武器：名称、说明（第一行是售价）、价格
	public static String[] weaponNames = {
		"弹弓", "硬弓", "连弩", "神臂弓", "火枪", "拐子铳",
		"火箭", "标枪", "鸟铳", "掣电铳", "迅雷铳", "火葫芦"
	};
	/**
	 * The text before the first line break restates the price and is not derived from
	 * weaponPrices, so changing a price means editing both places; index 7, for example, reads 40
	 * in each.
	 */
	public static String[] weaponDescriptions = {
		"售价：免费\n爹留下的弹弓，轻便好用。",
		"售价：30\n力道十足的硬弓。",
		"售价：60\n一次连发数箭。",
		"售价：90\n射得远，打得准。",
		"售价：120\n火药弹落地开花。",
		"售价：150\n一弹接一弹，连环爆裂。",
		"售价：180\n带火的箭，烧伤成片害虫。",
		"售价：40\n投出的标枪能把害虫打退。",
		"售价：210\n弹丸迅猛，穿透力强。",
		"售价：240\n快如闪电，常有重击。",
		"售价：270\n声如迅雷，火力凶猛。",
		"售价：300\n喷出烈火，威力最大。"
	};
	/**
	 * Indexed like weaponNames but not sorted by price: index 7 costs 40, between 180 at index 6
	 * and 210 at index 8.
	 */
	public static int[] weaponPrices = { 0, 30, 60, 90, 120, 150, 180, 40, 210, 240, 270, 300 };

	//道具（与集市第二页的顺序一致）
	public static String[] goodsNames = {
		"修补围墙", "加固围墙", "砖瓦匠", "民兵", "狼烟手",
		"民兵升级", "蔷薇花墙", "蔷薇花刺", "强身健体"
	};
	/**
	 * Nine entries matching goodsNames; the price line again duplicates goodsPrices by hand.
	 */
	public static String[] goodsDescriptions = {
		"售价：20\n修好四成的围墙。",
		"售价：30\n围墙等级加一，最多二十级。",
		"售价：100\n请一位砖瓦匠照看围墙。",
		"售价：60\n雇一名民兵守园。",
		"售价：90\n雇一名狼烟手，烟能让害虫变慢。",
		"售价：40\n给一名民兵升一级。",
		"售价：150\n把围墙换成带刺的蔷薇花墙。",
		"售价：30\n花刺加一级，最多十级。",
		"售价：50\n攻击力加十。"
	};
	/**
	 * Same order as goodsNames, so index 2, 砖瓦匠, costs 100.
	 */
	public static int[] goodsPrices = { 20, 30, 100, 60, 90, 40, 150, 30, 50 };

	//关卡标题
	public static String[] stageTitles = {
		"第一关 初到菜园", "第二关 害虫来袭", "第三关 田间巡视", "第四关 日夜看守", "第五关 雨后虫多",
		"第六关 瓜田风波", "第七关 寡不敌众", "第八关 招兵买马", "第九关 秋收时节", "第十关 再接再厉",
		"第十一关 花墙初成", "第十二关 虫群压境", "第十三关 连夜苦战", "第十四关 寸土不让", "第十五关 守望相助",
		"第十六关 丰收之喜", "第十七关 风声渐紧", "第十八关 步步为营", "第十九关 虫王传闻", "第二十关 风雨欲来",
		"第二十一关 四面受敌", "第二十二关 凶虫出没", "第二十三关 背水一战", "第二十四关 坚守阵地", "第二十五关 黎明之前",
		"第二十六关 虫王先锋", "第二十七关 殊死搏斗", "第二十八关 虫王亲兵", "第二十九关 最后防线", "第三十关 决战虫王"
	};

	//对话："类型|文字"，0 为淡出字幕，1-6 为说话人
	public static String[] storyOpeningLines = {
		"1|振华，爹不行了。这把[弹弓]交给你，往后要自食其力。",
		"2|城东员外家的菜园正缺人看守，你去谋个差事吧。",
		"3|孩儿记住了，定不让爹娘失望！"
	};
	/**
	 * Same script format as the other dialogue arrays: speaker 4 speaks twice, then speaker 3
	 * answers.
	 */
	public static String[] thiefOpeningLines = {
		"4|近来夜里总有小贼翻墙进园。",
		"4|守住围墙！每溜进一个小贼，你的金币就少一些。",
		"3|包在我身上！"
	};
	//第一关开场
	public static String[] stage1OpeningLines = {
		"4|你就是郑家小子？园里害虫成灾，给我守好了！",
		"3|员外放心，看我的弹弓！"
	};
	//第一关过关，接着打大家伙
	public static String[] stage1BossLines = {
		"4|干得不错！咦，那边又来了个大家伙！",
		"3|我这就去会会它！"
	};
	//大家伙之后送硬弓
	public static String[] stage1RewardLines = {
		"4|弹弓奈何不了它，这把[硬弓]你拿去用！",
		"0|获得硬弓"
	};
	//第一关结束
	public static String[] stage1EndingLines = {
		"4|总算把它赶跑了。这是今天的工钱，明天接着来。",
		"3|是！"
	};
	//第二十二、二十六关开场
	public static String[] stage22And26OpeningLines = {
		"4|今天的害虫格外凶，千万小心！",
		"3|来吧！"
	};
	//第二十八关开场
	public static String[] stage28OpeningLines = {
		"4|虫王的亲兵都出动了，守住这一关！",
		"3|明白！"
	};
	//第三十关开场
	public static String[] stage30OpeningLines = {
		"4|虫王来了！成败在此一举！",
		"3|爹，保佑孩儿吧！"
	};
	//第二关结束
	public static String[] stage2EndingLines = {
		"2|振华，在员外家做得还好吗？",
		"3|娘放心，员外还夸我呢！"
	};
	//第四关结束
	public static String[] stage4EndingLines = {
		"4|集市上能买到更好的[武器]，别舍不得花钱。",
		"3|多谢员外指点！"
	};
	//第七关结束
	public static String[] stage7EndingLines = {
		"4|害虫越来越多，光靠你一个人怕是不够。",
		"4|去集市雇几个[民兵]帮你守园子吧。"
	};
	//第九关结束
	public static String[] stage9EndingLines = {
		"2|儿啊，你爹在天之灵也会欣慰的。",
		"3|娘，等攒够了钱，我给您盖间新房！"
	};
	//第十一关结束
	public static String[] stage11EndingLines = {
		"4|蔷薇花墙带刺，害虫一碰就伤，你可以试试。",
		"3|好主意！"
	};
	//第十六关结束
	public static String[] stage16EndingLines = {
		"4|振华，多亏了你，今年菜园大丰收！",
		"3|都是员外照顾得好。"
	};
	//第十九关结束
	public static String[] stage19EndingLines = {
		"4|害虫来得蹊跷，怕是有个[虫王]在作怪。",
		"3|它敢来，我就收拾它！"
	};
	//第三十关结束
	public static String[] stage30EndingLines = {
		"4|虫王除掉了！从今往后，你就是菜园的总管！",
		"2|儿啊，娘为你骄傲！",
		"0|全剧终"
	};

	//讨赏的回答，最后一条必须是字幕
	public static String[] tipGrantedFirst = {
		"4|园子守得好，赏你的！",
		"0|金币翻倍"
	};
	/**
	 * Each refusal ends with the coin-halving caption, while each grant ends with the doubling
	 * one.
	 */
	public static String[] tipRefusedFirst = {
		"4|围墙都被啃坏了，还好意思讨赏？",
		"0|金币减半"
	};
	/**
	 * The second occasion's pair; only the spoken line differs from the first occasion's.
	 */
	public static String[] tipGrantedSecond = {
		"4|好小子，有赏！",
		"0|金币翻倍"
	};
	public static String[] tipRefusedSecond = {
		"4|菜被糟蹋了不少，扣你一半工钱！",
		"0|金币减半"
	};
	/**
	 * The third occasion's pair, with the same two-entry shape.
	 */
	public static String[] tipGrantedThird = {
		"4|今天辛苦了，多给你一份。",
		"0|金币翻倍"
	};
	public static String[] tipRefusedThird = {
		"4|还讨赏？先把围墙修好再说！",
		"0|金币减半"
	};
}
