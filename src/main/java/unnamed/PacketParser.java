/*
 * Decodes server replies into ScreenController state. Each parser reads fields in a fixed order,
 * using 4-byte integers and strings. It fills arrays or mail records on the screen, then calls a
 * screen method to show the result. Each always returns true.
 */
package unnamed;

public final class PacketParser {

    public static boolean parseUploadResult(ByteReader reader, ScreenController screen) {
        // A userId of -1 marks a player who has never uploaded; the flag is taken before the reply
        // overwrites the id.
        boolean firstUpload = false;
        if (screen.player.userId == -1) {
            firstUpload = true;
        }

        screen.player.userId = reader.readInt(4);
        screen.submitRank = reader.readInt(4);
        screen.player.score = reader.readInt(4);

        int count = reader.readInt(4);
        // count comes straight from the reply; a negative count makes the array allocation throw.
        screen.rankings = new UserInfo[count];

        for (int i = 0; i < count; ++i) {
            screen.rankings[i] = new UserInfo();
            screen.rankings[i].userId = reader.readInt(4);
            screen.rankings[i].address = reader.readString();
            screen.rankings[i].score = reader.readInt(4);
            
            System.out.println(screen.rankings[i]);
        }

        screen.onUploadResult(firstUpload);

        return true;
    }

    public static boolean parseRaceList(ByteReader reader, ScreenController screen) {
        int count = reader.readInt(4);
        screen.races = new MatchInfo[count];

        for (int i = 0; i < count; ++i) {
            screen.races[i] = new MatchInfo();
            screen.races[i].matchId = reader.readInt(4);
            screen.races[i].title = reader.readString();
            screen.races[i].address = reader.readString();
            screen.races[i].content = reader.readString();
            screen.races[i].extra = reader.readString();
        }

        screen.closePopupAndShowRaces();

        return true;
    }

    public static boolean parseMessages(ByteReader reader, ScreenController screen) {
        int count = reader.readInt(4);
        
        

        RecordStoreHelper netStore = new RecordStoreHelper(OnlineConfig.mailStoreName);

        // Stored and incoming messages are counted together; with 25 stored and 5 new against a
        // limit of 30, the whole batch is rejected, nothing is read or stored, and the saved token
        // stays unchanged.
        if (netStore.getNumRecords() + count >= OnlineConfig.maxMessages) 
        {
            screen.popup.show("消息已满，需要删除部分消息才能接受！",0,null);
            return true;
        } screen.unreadMail += count;

        for (int i = 0; i < count; ++i) 
        {
            RecordItem item = new RecordItem(netStore.getNextRecordId());

            int id = reader.readInt(4);
            item.title = reader.readString();
            item.content = reader.readString();
            item.time = reader.readString();
            item.linkUrl = reader.readString();
            item.raceId = reader.readInt(4);
            item.kind = reader.readInt(4);

            // Each message goes in at index 0, so the newest is first in memory, and is also added
            // to the mail store.
            screen.mails.insertElementAt(item, 0);
            netStore.addRecord(item.toBytes());
        }

        // The token after the messages is saved to record 3 of the IMSI store and later sent with
        // message requests.
        screen.savedToken = reader.readString();

        RecordStoreHelper imsiStore = new RecordStoreHelper(OnlineConfig.imsiStoreName);
        imsiStore.setRecord(3, UiUtil.stringToBytes(screen.savedToken));
        
        return true;
    }

    public static boolean parseRanking(ByteReader reader, ScreenController screen) {
        int userId = reader.readInt(4);
        int rank = reader.readInt(4);
        int score = reader.readInt(4);
        int count = reader.readInt(4);
        // The new array replaces any earlier ranking list on the screen.
        screen.rankings = new UserInfo[count];

        for (int i = 0; i < count; ++i) {
            screen.rankings[i] = new UserInfo();
            screen.rankings[i].userId = reader.readInt(4);
            screen.rankings[i].address = reader.readString();
            screen.rankings[i].score = reader.readInt(4);
        }

        screen.closePopupAndShowRanking();
        return true;
    }
}
