/*
 * Boots the example app on a random port and drives the designer over HTTP under /yvan_design/,
 * sending a GET when no body is given and a POST otherwise. Request JSON is written with single
 * quotes and turned into double quotes before sending. The tests share files under target/yvan and
 * expect a database that holds ORDERS and USER_INFO tables; pathRules checks the path helpers
 * directly.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrorex.YvanConfiguration;
import com.torrorex.designer.file.FileUtil;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.util.FileSystemUtils;

@SpringBootTest(classes = ExampleApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DesignerTest {

    @LocalServerPort
    int port;

    @BeforeAll
    static void clean() {
        // Runs once for the whole class, so files survive between tests; each test uses its own
        // paths (f, m, p, crud, n.json) to keep them apart.
        FileSystemUtils.deleteRecursively(new File("target/yvan"));
    }

    HttpResponse<String> send(String path, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/yvan_design/" + path));
        // Every ' becomes ", so test JSON cannot contain a literal apostrophe.
        return HttpClient.newHttpClient().send(json == null ? b.build()
                : b.POST(HttpRequest.BodyPublishers.ofString(json.replace('\'', '"'))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    String expect(int status, String path, String json) throws Exception {
        HttpResponse<String> r = send(path, json);
        // The body is the failure message, so a wrong status shows the server's answer.
        assertEquals(status, r.statusCode(), r.body());
        return r.body();
    }

    String ok(String path, String json) throws Exception {
        return expect(200, path, json);
    }

    @Test
    void plainAnswers() throws Exception {
        assertEquals("OK", ok("ok", null));
        // The default HttpClient does not follow redirects, so the Location header of the redirect
        // is visible here.
        assertTrue(send("meta", null).headers().firstValue("Location").get().endsWith(":" + port + "/meta"));
        assertEquals(302, send("meta_reload", null).statusCode());
        assertEquals("{\"success\":true,\"msg\":null,\"data\":null}", ok("sql_tree", null));
        assertEquals("\"\"", ok("load_sql?namespace=a&sqlId=b", null));
    }

    @Test
    void unknownPaths() throws Exception {
        // An unknown path gives 404 with "not support" on GET, but 500 with "not supported" on
        // POST.
        assertEquals("{\"success\":false,\"msg\":\"not support\",\"data\":null}", expect(404, "nope", null));
        assertTrue(expect(500, "nope", "{}").contains("\"success\":false,\"msg\":\"not supported\""));
    }

    @Test
    void moduleFiles() throws Exception {
        ok("saveFile", "{'path':'f/a.txt','content':'hello'}");
        // The "./" segment is normalized away, so this reads the file just saved.
        assertTrue(ok("module_content?path=f/./a.txt", null).contains("\"data\":\"hello\""));
        // The check endpoint must report exactly the file's on-disk modification time.
        long modified = new File("target/yvan/client/f/a.txt").lastModified();
        assertTrue(ok("check_module_last_modify?path=f/a.txt", null).contains("\"data\":" + modified));
        ok("createFolder", "{'path':'f/sub'}");
        // Children come sorted: a.txt has no children key, and the empty sub folder has children
        // [].
        assertTrue(ok("module_tree", null).contains("{\"name\":\"f\",\"path\":\"f\",\"folder\":true,\"children\":["
                + "{\"name\":\"a.txt\",\"path\":\"f/a.txt\",\"folder\":false},"
                + "{\"name\":\"sub\",\"path\":\"f/sub\",\"folder\":true,\"children\":[]}]}"));
        ok("rename", "{'path':'f/a.txt','newName':'b.txt'}");
        assertTrue(ok("module_content?path=f/b.txt", null).contains("hello"));
        // Deleting the folder also removes the renamed file inside it.
        ok("deleteFile", "{'path':'f'}");
        assertFalse(new File("target/yvan/client/f").exists());
    }

    @Test
    void modulesAndDataSources() throws Exception {
        ok("createModule", "{'path':'m/x.json'}");
        assertTrue(expect(500, "createModule", "{'path':'m/x.json'}").contains("already exists"));
        ok("saveDataSource", "{'path':'m/x.json','name':'a','content':{'sql':'s1'}}");
        ok("saveDataSource", "{'path':'m/x.json','name':'b','content':'s2'}");
        // Saving "a" again replaces its value with s3, while "b" keeps s2.
        ok("saveDataSource", "{'path':'m/x.json','name':'a','content':'s3'}");
        assertTrue(ok("datasource_content?path=m/x.json&name=a", null).contains("\"data\":\"s3\""));
        assertTrue(ok("datasource_content?path=m/x.json&name=b", null).contains("\"data\":\"s2\""));
    }

    @Test
    void modelFiles() throws Exception {
        ok("saveModelData", "{'path':'p/q.json','content':'model'}");
        assertTrue(ok("getModelContent", "{'path':'p/q.json'}").contains("\"data\":\"model\""));
    }

    @Test
    void failsSayWhatIsMissing() throws Exception {
        assertTrue(expect(500, "module_content?path=none.json", null).contains("module none.json not found"));
        assertTrue(expect(500, "getModelContent", "{'path':'none.json'}").contains("model none.json not found"));
        // An empty body has no path, so the require check fails before any file lookup.
        assertTrue(expect(500, "deleteFile", "{}").contains("path is missing"));
        ok("createModule", "{'path':'n.json'}");
        assertTrue(expect(500, "datasource_content?path=n.json&name=zz", null).contains("dataSource not found: zz"));
        // The module exists but no name is given, so the name check fails.
        assertTrue(expect(500, "saveDataSource", "{'path':'n.json'}").contains("name is missing"));
    }

    @Test
    void dbMetaQuery() throws Exception {
        String body = ok("db_meta_query", null);
        assertTrue(body.contains("{\"name\":\"ORDERS\",\"columns\":[{\"name\":\"ORDER_ID\",\"type\":\"BIGINT\"},"));
        assertTrue(body.contains("{\"name\":\"USER_INFO\",\"columns\":[{\"name\":\"ID\",\"type\":\"INTEGER\"},"));
    }

    @Test
    void createSingleTableCrud() throws Exception {
        // The lower-case table name matches case-insensitively, and the module uses the database's
        // upper-case name.
        ok("createSingleTableCrud", "{'path':'crud/u.json','table':'user_info'}");
        assertTrue(ok("datasource_content?path=crud/u.json&name=USER_INFO", null).contains(
                "{\"table\":\"USER_INFO\",\"primaryKey\":[\"ID\"]}"));
        // Module content comes back as a JSON string inside the envelope, so its inner quotes
        // appear escaped.
        assertTrue(ok("module_content?path=crud/u.json", null).contains("fields\\\":[{\\\"name\\\":\\\"ID"));
        assertTrue(expect(500, "createSingleTableCrud", "{'path':'crud/v.json','table':'nope'}").contains("table not found: nope"));
    }

    @Test
    void pathRules() {
        // Backslashes become slashes, empty and "." segments drop, ".." removes b, and the leading
        // separator becomes "/".
        assertEquals("/a/c", FileUtil.normalizePath("\\a//b/../c/./"));
        assertEquals(null, YvanConfiguration.tryReplaceRelativeDirectory(null));
        String abs = new File("/abs").getAbsolutePath();
        // An absolute location comes back unchanged whatever the base directory is.
        assertEquals(abs, YvanConfiguration.tryReplaceRelativeDirectory(abs));
    }
}
