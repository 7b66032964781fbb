/*
 * Writes two website-config rows through WebsiteConfigDaoAdapter, reads them back by their first
 * field through a new WebsiteConfigModel, then empties the table again. The rows are built by
 * splitting CSV lines, as the app does. The second row stops after seven fields, so it has no
 * weixin server URL.
 */
package net.quatenex.szxy.zjcu.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.model.WebsiteConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rows written through the app's DAO land in the shipped schema and come back by region. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteConfigDaoTest
{
    @Test
    public void writtenRowsAreReadBackAndReplaced()
    {
        WebsiteConfigDaoAdapter dao = new WebsiteConfigDaoAdapter();
        // The first line has eight fields and ends with the weixin server URL "h:1". The second
        // has seven, and its missing eighth field must read back as null.
        dao.addWebsiteConfigs(new WebsiteConfig("1,A,p,k,3,http://a,o,h:1".split(",")),
                new WebsiteConfig("2,B,p,k,4,http://b,o".split(",")));

        // The row is looked up by its first field, here "2", through a model object rather than
        // the adapter that wrote it.
        WebsiteConfig b = new WebsiteConfigModel().getWebsiteConfig("2");
        assertEquals("http://b", b.getEtohUrl());
        assertEquals(4, b.getServerId());
        assertNull(b.getWeixinServerUrl());
        assertEquals("h:1", new WebsiteConfigModel().getWebsiteConfig("1").getWeixinServerUrl());

        // After removal the list must be empty rather than null; size() on null would throw.
        dao.removeAllWebsiteConfigs();
        assertEquals(0, dao.getAllWebsiteConfigs().size());
    }
}
