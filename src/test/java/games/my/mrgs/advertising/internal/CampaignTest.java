/*
 * Checks how an advertising campaign is parsed from an MRGSMap and which image is chosen for a
 * given app size. The campaign helper builds one JSON campaign with three images, a small portrait
 * one, a landscape one whose url has a query string and a large portrait one with no extension.
 * Each case changes only the type or a single field. The first test lists inputs fromMRGSMap must
 * refuse and round-trips a valid campaign through toMRGSMap and JSON text. The second asserts the
 * chosen url and the local file name derived from it.
 */
package games.my.mrgs.advertising.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    private static MRGSMap campaign(String type) {
        return MRGSJson.mapWithString("{\"id\":\"12\",\"type\":\"" + type + "\",\"link\":\"https://x.test/\",\"skipSeconds\":4,"
                + "\"sendTime\":0.5,\"images\":[{\"url\":\"a/p.png\",\"md5\":\"m1\",\"width\":90,\"height\":160},"
                + "{\"url\":\"a/l.png?v=1\",\"md5\":\"m2\",\"width\":1600,\"height\":900},"
                + "{\"url\":\"a/big\",\"md5\":\"m3\",\"width\":900,\"height\":1600}]}");
    }

    @Test
    public void invalidCampaignsAreRefusedAndAValidOneSurvivesTheFragmentArguments() {
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(null));
        // A non-numeric id, an empty link and an unknown type each make fromMRGSMap return null.
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(campaign("static").addObject("id", "x1")));
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(campaign("static").addObject("link", "")));
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(campaign("banner")));
        // A video campaign needs its video, a playable its zip.
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(campaign("video")));
        assertNull(MRGSAdvertisingCampaign.fromMRGSMap(campaign("playable")));

        // The upper-case type is accepted as STATIC.
        MRGSAdvertisingCampaign parsed = MRGSAdvertisingCampaign.fromMRGSMap(campaign("STATIC"));
        // The copy is parsed from JSON text written by toMRGSMap, as the campaign travels in
        // fragment arguments, so each asserted field must survive that trip.
        MRGSAdvertisingCampaign copy = MRGSAdvertisingCampaign.fromMRGSMap(MRGSJson.mapWithString(parsed.toMRGSMap().asJsonString()));
        assertEquals(MRGSAdvertisingCampaign.ContentType.STATIC, copy.getType());
        assertEquals("12", copy.getId());
        assertEquals(4, copy.getSkipSeconds());
        assertEquals(0.5, copy.getSendTime(), 0);
    }

    @Test
    public void imageIsChosenByOrientationAndTheSmallestSizeCoveringTheApp() {
        MRGSAdvertisingCampaign campaign = MRGSAdvertisingCampaign.fromMRGSMap(campaign("static"));
        // At 60x100 both portrait images cover the app and 90x160 is the smaller; at 1080x1920
        // neither covers it and the larger 900x1600 is expected; a landscape app gets the only
        // landscape image.
        assertEquals("a/p.png", MRGSAdvertisingUtils.getSuitableImagePath(campaign, 60, 100).first);
        assertEquals("a/big", MRGSAdvertisingUtils.getSuitableImagePath(campaign, 1080, 1920).first);
        // The second value is a file name built from the chosen size and an extension: a url
        // without one gives .img, and a.png?v=1 gives .png, so the query is not part of the
        // extension.
        assertEquals("image-900x1600.img", MRGSAdvertisingUtils.getSuitableImagePath(campaign, 1080, 1920).second);
        assertEquals("a/l.png?v=1", MRGSAdvertisingUtils.getSuitableImagePath(campaign, 1920, 1080).first);
        assertEquals("image-1600x900.png", MRGSAdvertisingUtils.getSuitableImagePath(campaign, 1920, 1080).second);
    }
}
