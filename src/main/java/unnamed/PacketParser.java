package unnamed;

public final class PacketParser {

    public static boolean parseUserInfo(ByteReader reader, ScreenController menu) {
        boolean firstUpload = false;
        if (menu.player.userId == -1) {
            firstUpload = true;
        }

        menu.player.userId = reader.readInt(4);
        menu.submitRank = reader.readInt(4);
        menu.player.score = reader.readInt(4);

        int count = reader.readInt(4);
        menu.rankings = new UserInfo[count];

        for (int i = 0; i < count; ++i) {
            menu.rankings[i] = new UserInfo();
            menu.rankings[i].userId = reader.readInt(4);
            menu.rankings[i].address = reader.readString();
            menu.rankings[i].score = reader.readInt(4);
            
            System.out.println(menu.rankings[i]);
        }

        menu.onUploadResult(firstUpload);

        return true;
    }

    public static boolean parseRaceList(ByteReader reader, ScreenController menu) {
        int count = reader.readInt(4);
        menu.races = new MatchInfo[count];

        for (int i = 0; i < count; ++i) {
            menu.races[i] = new MatchInfo();
            menu.races[i].matchId = reader.readInt(4);
            menu.races[i].title = reader.readString();
            menu.races[i].address = reader.readString();
            menu.races[i].content = reader.readString();
            menu.races[i].extra = reader.readString();
        }

        menu.closePopupAndShowRaces();

        return true;
    }

    public static boolean parseMessages(ByteReader reader, ScreenController menu) {
        int count = reader.readInt(4);
        
        

        RecordStoreHelper netStore = new RecordStoreHelper(Config2.gatewayNetData);

        if (netStore.getNumRecords() + count >= Config2.maxMessages) 
        {
            menu.popup.show("消息已满，需要删除部分消息才能接受！",0,null);
            return true;
        } menu.unreadMail += count;

        for (int i = 0; i < count; ++i) 
        {
            RecordItem item = new RecordItem(netStore.getNextRecordId());

            int id = reader.readInt(4);
            item.title = reader.readString();
            item.context = reader.readString();
            item.time = reader.readString();
            item.linkUrl = reader.readString();
            item.score = reader.readInt(4);
            item.rank = reader.readInt(4);

            menu.mails.insertElementAt(item, 0);
            netStore.addRecord(item.toBytes());
        }

        menu.savedToken = reader.readString();

        RecordStoreHelper imsiStore = new RecordStoreHelper(Config2.gatewayImsi);
        imsiStore.setRecord(3, UiUtil.stringToBytes(menu.savedToken));
        
        return true;
    }

    public static boolean parseRaceInfo(ByteReader reader, ScreenController menu) {
        int raceId = reader.readInt(4);
        int c = reader.readInt(4);
        int format = reader.readInt(4);
        int me = reader.readInt(4);
        menu.rankings = new UserInfo[me];

        for (int i = 0; i < me; ++i) {
            menu.rankings[i] = new UserInfo();
            menu.rankings[i].userId = reader.readInt(4);
            menu.rankings[i].address = reader.readString();
            menu.rankings[i].score = reader.readInt(4);
        }

        menu.closePopupAndShowRanking();
        return true;
    }
}
