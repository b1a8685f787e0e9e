package localserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import io.github.bralerel.tvperuplay.BE.CanalBE;
import io.github.bralerel.tvperuplay.BE.CategoriaBE;
import io.github.bralerel.tvperuplay.BE.StreamBE;
import io.github.bralerel.tvperuplay.DAL.CanalDAL;
import io.github.bralerel.tvperuplay.DAL.CategoriaDAL;
import io.github.bralerel.tvperuplay.DAL.NewDAL;
import io.github.bralerel.tvperuplay.PrevActivity;
import io.github.bralerel.tvperuplay.scraping.*;
import io.github.bralerel.tvperuplay.util.ApiServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpServerCheckTest {
    static final String B = "http://127.0.0.1:18089";

    @Before public void up() { ReplacementServer.start(); ReplacementServer.start(); }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    static String dump(List<CanalBE> l) {
        StringBuilder sb = new StringBuilder();
        for (CanalBE c : l) { sb.append(c.getCodCanal()).append(' ').append(c.getName()).append(" req=").append(c.getRequired()).append(":");
            for (StreamBE s : c.getStreams()) sb.append(" [").append(s.getMime()).append(' ').append(s.getType()).append(' ').append(s.getUrl()).append(" regex=").append(s.getRegex()).append(" h=").append(s.getHeaders()).append(" ref=").append(s.getReferer()).append(" ua=").append(s.getUseragent()).append(']');
            sb.append('\n'); }
        return sb.toString();
    }

    @Test public void feeds() {
        CategoriaDAL cd = new CategoriaDAL(); cd.getJsoup(B + "/categorias");
        for (CategoriaBE c : cd.lstCategoria) System.out.println("CAT " + c.getCodCategoria() + " " + c.getName() + " t=" + c.getType() + " av=" + c.getAvailable() + " url=" + c.getUrl());
        assertEquals(7, cd.lstCategoria.size());
        assertEquals("Señal Abierta", cd.lstCategoria.get(0).getName());
        CanalDAL d = new CanalDAL();
        d.getJsoup(B + "/canales/abierta"); System.out.print("ABIERTA\n" + dump(d.lstCanal)); assertEquals(4, d.lstCanal.size()); assertEquals(3, d.lstCanalHiden.size());
        d.getJsoup(B + "/canales/resolvers"); System.out.print("RESOLVERS\n" + dump(d.lstCanal)); assertEquals(18, d.lstCanal.size());
        d.getExterna(cd.lstCategoria.get(3).getUrl()); System.out.print("EXTERNA\n" + dump(d.lstCanal)); assertEquals(2, d.lstCanal.size());
        d.getExterna(cd.lstCategoria.get(4).getUrl()); System.out.print("LIBRE\n" + dump(d.lstCanal)); assertEquals(2, d.lstCanal.size());
        d.getKraken(B + "/canales/kraken", B + "/api/kraken"); System.out.print("KRAKEN\n" + dump(d.lstCanal)); assertEquals(3, d.lstCanal.size());
        NewDAL n = new NewDAL(); n.getJsoup(B + "/news"); assertEquals(2, n.lstNews.size());
        System.out.println("NEWS " + n.lstNews.get(0).getTitle() + " | " + n.lstNews.get(0).getDescripcion() + " | " + n.lstNews.get(0).getButton() + " | " + n.lstNews.get(1).getDescripcion() + " | " + n.lstNews.get(1).getButton());
    }

    static int code(String u) throws Exception { HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection(); return c.getResponseCode(); }

    @Test public void statics() throws Exception {
        assertEquals(200, code(B + "/hls/directo.m3u8"));
        assertEquals(404, code(B + "/hls/caido.m3u8"));
        assertEquals(200, code(B + "/hls/uno/0.ts"));
        assertEquals(200, code(B + "/live/u1/p1/101.m3u8"));
        assertEquals(403, code(B + "/live/u1/xx/101.m3u8"));
        assertEquals(200, code(B + "/img/canal.png"));
        assertEquals(404, code(B + "/img/"));
        assertEquals(404, code(B + "/nada"));
        assertEquals(404, code(B + "/pages/nada"));
    }

    String got;
    List<String> all = new ArrayList<>();

    @Test public void resolvers() throws Exception {
        Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReplacementServer.clearRequests();
        got = null; new Mips(a, B + "/pages/mips").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("MIPS " + got);
        assertEquals(B + "/hls/mips.m3u8?pk=mips1", got);
        for (ReplacementServer.Request r : ReplacementServer.requests()) System.out.println("  REQ " + r.method() + " " + r.path() + " Referer=" + r.header("referer") + " UA=" + r.header("User-Agent"));
        got = null; new Streaming(a, B + "/pages/scrap-mips").getStream((t, u) -> got = t + " " + u); waitFor(() -> got != null); System.out.println("SCRAP1 " + got);
        assertEquals("mips " + B + "/pages/scrap-mips", got);
        got = null; new Mips(a, B + "/pages/scrap-mips").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("SCRAPMIPS " + got);
        assertEquals(B + "/hls/scrapmips.m3u8?pk=dos1", got);
        got = null; new Streaming(a, B + "/pages/scrap").getStream((t, u) -> got = t + " " + u); waitFor(() -> got != null); System.out.println("SCRAP2 " + got);
        assertEquals("m3u8 " + B + "/hls/scrap.m3u8", got);
        got = null; new LatinoWeb(a, B + "/pages/latinoweb", "").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("LW " + got);
        assertEquals(B + "/hls/latinoweb.m3u8", got);
        got = null; new Dmotion(a, B + "/pages/dailymotion", "").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("DM " + got);
        assertEquals("https://127.0.0.1:18089/hls/live/video01/dm.m3u8?auth=dm1", got);
        got = null; new TvPlayerLatino(a, B + "/hls/tvplayerlatino.m3u8").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("TPL " + got);
        assertTrue(got.matches("http://127.0.0.1:18089/hls/tvplayerlatino.m3u8\\?[0-9a-f-]{36}&proxy"));
        got = null; new LatinaScrap(a, B + "/pages/latina").getStream(s -> got = s); waitFor(() -> got != null); System.out.println("LATINA " + got);
        assertEquals(B + "/hls/latina.m3u8", got);
        Activity a2 = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        got = null; new Mips(a2, B + "/pages/mips-vacio").getStream(s -> got = s); waitFor(() -> a2.isFinishing()); System.out.println("VACIO finishing=" + a2.isFinishing());
        assertTrue(a2.isFinishing());
        io.github.bralerel.tvperuplay.util.SharedPrefs.preferencias = a.getSharedPreferences(a.getPackageName(), 0);
        io.github.bralerel.tvperuplay.util.SharedPrefs.setUrlApi(B);
        final JSONObject[] res = new JSONObject[1];
        ApiServer.setApiCoin(a, 1, (ok, j) -> res[0] = j); waitFor(() -> res[0] != null); System.out.println("COIN " + res[0] + " total=" + ReplacementServer.coins(0));
        assertEquals(1, ReplacementServer.coins(0));
        res[0] = null; new ApiServer(a).post("/getUserSuscription", new JSONObject().put("CodUser", 0), (ok, j) -> res[0] = j); waitFor(() -> res[0] != null); System.out.println("SUS " + res[0]);
        for (ReplacementServer.Request r : ReplacementServer.requests()) if (r.method().equals("POST")) System.out.println("  POST " + r.path() + " " + r.body() + " ct=" + r.header("content-type"));
    }

    @Test public void prevActivity() throws Exception {
        String[][] cases = {
            {"mips", B + "/pages/mips"}, {"scrap", B + "/pages/scrap-mips"}, {"scrap", B + "/pages/scrap"},
            {"newtvplayer", B + "/hls/newtvplayer.m3u8"}, {"m3u8", B + "/hls/directo.m3u8"}, {"latinoWeb", B + "/pages/latinoweb"},
            {"limpi", B + "/pages/limpi"}, {"web", B + "/pages/web"}};
        for (String[] c : cases) {
            Intent i = new Intent().putExtra("canalName", "X").putExtra("getStream", c[1]).putExtra("getMime", c[0]).putExtra("getTypePlayer", "mobile").putExtra("getType", "free").putExtra("getRegex", "").putExtra("canalImage", B + "/img/canal.png");
            PrevActivity p = Robolectric.buildActivity(PrevActivity.class, i).setup().get();
            final Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null || p.isFinishing() && c[0].equals("limpi"));
            System.out.println("PREV " + c[0] + " " + c[1] + " -> " + (next[0] == null ? "none finishing=" + p.isFinishing() : next[0].getComponent().getShortClassName() + " url=" + next[0].getStringExtra("getUrl") + " ref=" + next[0].getStringExtra("refererDefault") + " web=" + next[0].getStringExtra("url")));
        }
    }

    @Test public void player() throws Exception {
        String[][] cases = {{"m3u8", B + "/hls/cabeceras.m3u8", "{\"headers\":[{\"name\":\"X-Custom\",\"value\":\"abc\"}]}"},
            {"newtvplayer", B + "/hls/newtvplayer.m3u8?proxy=local", null}, {"m3u8", B + "/hls/caido.m3u8", null}, {"m3u8", B + "/live/u1/p1/101.m3u8", null}};
        for (String[] c : cases) {
            ReplacementServer.clearRequests();
            Intent i = new Intent().putExtra("getName", "X").putExtra("getUrl", c[1]).putExtra("getMime", c[0]).putExtra("refererDefault", "http://ref.example/" + c[0]).putExtra("getHeaders", c[2]);
            Activity p = Robolectric.buildActivity(io.github.bralerel.tvperuplay.PlayerActivity.class, i).setup().get();
            waitFor(() -> ReplacementServer.requests().size() >= (c[1].contains("caido") ? 4 : 1));
            for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            for (ReplacementServer.Request r : ReplacementServer.requests()) System.out.println("PLAY " + r.method() + " " + r.path() + " Referer=" + r.header("Referer") + " Token=" + r.header("Token") + " X-Custom=" + r.header("x-custom"));
            System.out.println("  finishing=" + p.isFinishing());
        }
    }
}
