package unnamed;

/**
 * Province/city page of the online centre (ScreenController state 2).
 * ScreenController draws it and handles its keys; this class holds the state and the data.
 */
final class RegionPicker {

	/** Province names, as sent to the server and matched against race addresses */
	static final String[] PROVINCES = {
		"北京", "天津", "上海", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林",
		"黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北",
		"湖南", "广东", "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西",
		"甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾"
	};

	/** Cities of each province, same order as PROVINCES */
	static final String[][] CITIES = {
		{"东城", "西城", "朝阳", "海淀"},
		{"和平", "河西", "南开", "滨海"},
		{"黄浦", "徐汇", "浦东", "静安"},
		{"渝中", "江北", "万州", "涪陵"},
		{"石家庄", "唐山", "保定", "邯郸"},
		{"太原", "大同", "长治"},
		{"呼和浩特", "包头", "赤峰"},
		{"沈阳", "大连", "鞍山"},
		{"长春", "吉林", "四平"},
		{"哈尔滨", "齐齐哈尔", "大庆"},
		{"南京", "苏州", "无锡", "徐州"},
		{"杭州", "宁波", "温州"},
		{"合肥", "芜湖", "蚌埠"},
		{"福州", "厦门", "泉州"},
		{"南昌", "九江", "赣州"},
		{"济南", "青岛", "烟台", "潍坊"},
		{"郑州", "洛阳", "开封"},
		{"武汉", "宜昌", "襄阳"},
		{"长沙", "株洲", "衡阳"},
		{"广州", "深圳", "东莞", "佛山"},
		{"南宁", "桂林", "柳州"},
		{"海口", "三亚"},
		{"成都", "绵阳", "宜宾"},
		{"贵阳", "遵义"},
		{"昆明", "大理", "曲靖"},
		{"拉萨", "日喀则"},
		{"西安", "宝鸡", "咸阳"},
		{"兰州", "天水"},
		{"西宁", "海东"},
		{"银川", "石嘴山"},
		{"乌鲁木齐", "喀什", "克拉玛依"},
		{"香港岛", "九龙", "新界"},
		{"澳门半岛", "离岛"},
		{"台北", "台中", "高雄"}
	};

	ScreenController context;
	/** true: registration before the first upload (no ID row, no bind button) */
	boolean bindPhone;
	/** Pane x, and x of the value column */
	int margin = 20;
	int valueX = 76;
	/** Hint lines; only the count sets the pane height */
	String[] wrappedLines;
	/** Pixel width of the hint, and its marquee offset */
	int textWidth;
	int scrollOffset;
	DropDown provinceList;
	DropDown cityList;
	/** Focus: 0 province, 1 city, 2 bind button; maxFocus is the highest focus */
	int focus;
	int maxFocus;
	int provinceIndex;
	int cityIndex;

	RegionPicker(ScreenController ctx) {
		context = ctx;
		provinceList = new DropDown(PROVINCES);
		// Starts with the first province's cities, matching provinceIndex 0.
		cityList = new DropDown(CITIES[0]);
	}

	/** Enters registration (true) or personal-info (false) mode, preselecting the saved region. */
	void setBindPhone(boolean bind) {
		bindPhone = bind;
		PlayerAccount p = context.player;
		// The bind button (focus 2) is reachable only in personal-info mode with no phone bound
		// yet. Otherwise focus stops at the city.
		maxFocus = bind || p.phoneBound ? 1 : 2;
		focus = 0;
		scrollOffset = 0;
		// Same strings as ScreenController draws
		String hint = bind ? "请选择您所在省份和城市，为确保您能及时收到获奖信息，推荐您绑定手机号（可选）。"
			: "绑定手机后可以参加官方赛事，还可领取心动大奖！";
		// A single entry, so the pane is sized for one line while the hint scrolls by textWidth.
		wrappedLines = new String[] {hint};
		textWidth = TextRenderer.stringWidth(hint);

		// Unknown names fall back to the first entry
		provinceIndex = indexOf(PROVINCES, p.province);
		provinceList.setSelected((byte) provinceIndex);
		// The city list must be swapped before the city is looked up, because cityIndex refers to
		// the new province's cities.
		cityList.setItems(CITIES[provinceIndex]);
		cityIndex = indexOf(CITIES[provinceIndex], p.city);
		cityList.setSelected((byte) cityIndex);
	}

	/**
	 * A null or unmatched name fails every equals and gives 0. A saved city outside its province
	 * therefore shows the province's first city.
	 */
	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return 0;
	}
}
