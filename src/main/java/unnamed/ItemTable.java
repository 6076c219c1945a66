/*
 * Keeps market item lists built from the Config weapon and goods tables. init must run first,
 * because the constructor leaves every list null. init fills twelve weapon entries and nine goods
 * entries marked ready, and seeds chosen with a non-ready entry for weapon 0. select marks a
 * weapon busy and either adds it to chosen or replaces the entry with the same code, then
 * renumbers page. touch counts hits per goods code in purchases. compact drops non-ready items
 * from any list and renumbers count. The getters hand out the live Vectors.
 */
package unnamed;

import java.util.Vector;

public final class ItemTable
{
    //  存储数据的容器
    private Vector weapons;
    private Vector goods;
    public Vector chosen;
    private Vector purchases;
    private MarketItem current;

    public ItemTable()
    {
    }

    public final void init()
    {
        weapons = new Vector();
        goods = new Vector();
        chosen = new Vector();
        purchases = new Vector();
        // current is reused as a scratch reference by the loops below and by touch.
        current = new MarketItem();
        current.code = 0;
        current.page = 0;

        current.price = Config.weaponPrices[0];
        //
        current.name = Config.weaponNames[0];
        current.description = Config.weaponDescriptions[0];
        current.success = true;
        current.ready = false;
        // 默认条目
        chosen.addElement(current);
        // The Config weapon arrays need at least 12 entries and the goods arrays at least 9, or
        // these loops throw.
        for (int i = 0; i < 12; i++)
        {
            current = new MarketItem();
            //分类的编号  0 - 11
            current.code = i;

            current.price = Config.weaponPrices[i];
            //
            current.name = Config.weaponNames[i];

            current.description = Config.weaponDescriptions[i];
            //
            current.ready = true;
            weapons.addElement(current);
        }
        for (int i = 0; i < 9; i++)
        {
            current = new MarketItem();
            current.code = i;

            current.price = Config.goodsPrices[i];
            //
            current.name = Config.goodsNames[i];

            current.description = Config.goodsDescriptions[i];
            //
            current.ready = true;
            goods.addElement(current);
        }
    }

    public static Vector compact(Vector vector)
    {
        for (int i = 0; i < vector.size(); i++)
        {
            MarketItem item = (MarketItem)vector.elementAt(i);
            if (!item.ready)
            {
                vector.removeElementAt(i);
                // Setting i to -1 restarts the scan at index 0 after the loop's increment, so no
                // element is skipped when a removal shifts the next one into the freed slot.
                i = -1;
            }
        }
        for (int i = 0; i < vector.size(); i++)
        {
            MarketItem p = (MarketItem)vector.elementAt(i);
            p.count = i;
            // Removing and reinserting the same object at i leaves the list's order and size
            // unchanged.
            vector.removeElementAt(i);
            vector.insertElementAt(p, i);
        }
        return vector;
    }

    /**
     * Example: with chosen holding only the seeded code-0 entry, select(5) appends weapon 5 and
     * the pages become 0 and 1, while select(0) replaces the seeded entry with weapon 0 at index
     * 0. An id that matches no weapon leaves chosen unchanged but still renumbers pages.
     */
    public final void select(int id)
    {
        boolean isExist = false;
        int index = 0;
        for (int i = 0; i < weapons.size(); i++)
        {
            MarketItem item = (MarketItem)weapons.elementAt(i);
            if (item.code == id)
            {
                // 设置成功状态
                item.success = true;
                // 设置为选中状态
                item.busy = true;

                for (int j = 0; j < chosen.size(); j++)
                {
                    MarketItem chosenItem = (MarketItem)chosen.elementAt(j);
                    if (chosenItem.code == id)
                    {
                        isExist = true;
                        index = j;
                        break;
                    }
                }
                //
                if (!isExist)
                {
                    chosen.addElement(item);
                }
                else
                {
                    chosen.removeElementAt(index);
                    chosen.insertElementAt(item, index);
                }
                weapons.removeElementAt(i);
                weapons.insertElementAt(item, i);
            }
        }
        // 设置页数码
        for (int j = 0; j < chosen.size(); j++)
            {
                MarketItem chosenItem = (MarketItem)chosen.elementAt(j);
                chosenItem.page = j;
                chosen.removeElementAt(j);
                chosen.insertElementAt(chosenItem, j);
            }
    }
    //更新最近查询信息
    public final void touch(int number)
    {
        for (int i = 0; i < purchases.size(); i++)
        {
            MarketItem item = (MarketItem)purchases.elementAt(i);
            // A code already in purchases only gains a hit; otherwise a new entry starts at one
            // hit, and number must then index Config.goodsPrices and goodsDescriptions.
            if (item.code == number)
            {
                item.hits++;
                purchases.removeElementAt(i);
                purchases.insertElementAt(item, i);
                return;
            }
        }
        // 初始化状态
        current = new MarketItem();
        current.code = number;

        current.hits = 1;

        current.price = Config.goodsPrices[number];
        current.description = Config.goodsDescriptions[number];

        current.success = true;
        purchases.addElement(current);
    }
    // 分类的条目
    public final Vector getPrimary()
    {
        return weapons;
    }
    // 已经选过的条目
    public final Vector getChosen()
    {
        return chosen;
    }
    // 二级条目
    public final Vector getSecondary()
    {
        return goods;
    }
}
