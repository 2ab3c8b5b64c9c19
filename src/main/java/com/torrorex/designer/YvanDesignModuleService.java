/*
 * Backs a file-based designer. Module files sit under the client source location and model files
 * under the model source location; each caller path is required non-empty and normalized before it
 * is joined to its root. Module documents are JSON objects whose "dataSource" member maps names to
 * any JSON content, and edits read, change and rewrite the whole file. Database metadata lists
 * tables and columns and seeds new CRUD modules. Each operation answers a success Model, and a
 * failure is a RuntimeException that names what was missing or not found.
 */
package com.torrorex.designer;

import com.google.common.base.Strings;
import com.torrorex.JsonWapper;
import com.torrorex.MapBuilder;
import com.torrorex.YvanUtil;
import com.torrorex.designer.file.FileUtil;
import com.torrorex.platform.mvc.Model;
import com.torrorex.platform.mvc.ModelOps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

public class YvanDesignModuleService {

    private final YvanDesignProperties properties;

    /**
     * Optional, so the service still wires up without a database; only dbMetaQuery and
     * createSingleTableCrud use it.
     */
    @Autowired(required = false)
    private DataSource dataSource;

    public YvanDesignModuleService(YvanDesignProperties properties) {
        this.properties = properties;
    }

    public Model moduleTree(HttpServletRequest request) {
        // The walk starts at the client root with an empty prefix, so top-level nodes get paths
        // like "f" and nested ones get "f/sub".
        return ModelOps.newSuccess().setData(children(new File(properties.getClientSrcLocation()), ""));
    }

    public Model moduleContent(String modulePath) throws IOException {
        // The data is the raw file text; getDataSource parses it again.
        return ModelOps.newSuccess().setData(Files.readString(existingModule(modulePath).toPath()));
    }

    public Model moduleCheck(String modulePath) {
        // The data is File.lastModified in epoch milliseconds.
        return ModelOps.newSuccess().setData(existingModule(modulePath).lastModified());
    }

    public Model saveFile(JsonWapper jw) throws IOException {
        // Parent folders are created and any existing file is overwritten; absent content writes
        // an empty file.
        write(module(jw.asStr("path")), Strings.nullToEmpty(jw.asStr("content")));
        return ModelOps.newSuccess();
    }

    public Model createFolder(JsonWapper jw) throws IOException {
        // Missing parents are created too, and a folder that already exists is not an error.
        Files.createDirectories(module(jw.asStr("path")).toPath());
        return ModelOps.newSuccess();
    }

    public Model rename(JsonWapper jw, HttpServletRequest request) throws IOException {
        File file = existingModule(jw.asStr("path"));
        // resolveSibling keeps the file in its folder, and Files.move throws if a file with the
        // new name already exists.
        Files.move(file.toPath(), file.toPath().resolveSibling(require(jw.asStr("newName"), "newName")));
        return ModelOps.newSuccess();
    }

    public Model deleteFile(JsonWapper jw, HttpServletRequest request) {
        // Existence is checked first, so a wrong path reports "not found" instead of silently
        // doing nothing; folders are removed with all their contents.
        FileSystemUtils.deleteRecursively(existingModule(jw.asStr("path")));
        return ModelOps.newSuccess();
    }

    public Model createModule(JsonWapper jw) throws IOException {
        return create(jw.asStr("path"), MapBuilder.newLinkedHashMap().put("dataSource", new LinkedHashMap<>()).getMap());
    }

    public Model saveDataSource(JsonWapper jw) throws IOException {
        File file = existingModule(jw.asStr("path"));
        Map<String, Object> module = YvanUtil.jsonToMap(Files.readString(file.toPath()));
        // Saving an existing name replaces that entry in place and keeps the other entries in
        // order.
        dataSources(module).put(require(jw.asStr("name"), "name"), jw.get("content"));
        // The file is rewritten from the map, so its previous text layout is not kept.
        write(file, YvanUtil.toJson(module));
        return ModelOps.newSuccess();
    }

    public Model getDataSource(String modulePath, String name) throws IOException {
        // moduleContent supplies the existence check and the text; a module without "dataSource"
        // gets an empty one in memory only.
        Map<String, Object> ds = dataSources(YvanUtil.jsonToMap(moduleContent(modulePath).getData().toString()));
        // Uses containsKey rather than a null test, so an entry stored as JSON null still counts
        // as found.
        if (!ds.containsKey(require(name, "name"))) {
            throw new RuntimeException("dataSource not found: " + name);
        }
        return ModelOps.newSuccess().setData(ds.get(name));
    }

    public Model saveModelData(JsonWapper jw) throws IOException {
        write(file(properties.getModelSrcLocation(), jw.asStr("path")), Strings.nullToEmpty(jw.asStr("content")));
        return ModelOps.newSuccess();
    }

    public Model getModelContent(JsonWapper jw) throws IOException {
        File file = existing(file(properties.getModelSrcLocation(), jw.asStr("path")), "model " + jw.asStr("path"));
        return ModelOps.newSuccess().setData(Files.readString(file.toPath()));
    }

    public Model dbMetaQuery() throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            List<Map<String, Object>> tables = new ArrayList<>();
            for (String name : tableNames(conn)) {
                // Runs a separate column query for each table on the same connection.
                tables.add(MapBuilder.newLinkedHashMap().put("name", name).put("columns", columns(conn, name)).getMap());
            }
            return ModelOps.newSuccess().setData(tables);
        }
    }

    public Model createSingleTableCrud(JsonWapper jw) throws SQLException, IOException {
        String table = require(jw.asStr("table"), "table");
        try (Connection conn = dataSource.getConnection()) {
            // Matches ignoring case, then keeps the name as the database reports it, so
            // "user_info" becomes "USER_INFO" for the case-sensitive metadata lookups that follow.
            String name = tableNames(conn).stream().filter(table::equalsIgnoreCase).findFirst()
                    .orElseThrow(() -> new RuntimeException("table not found: " + table));
            List<Map<String, Object>> columns = columns(conn, name);
            List<String> keys = names(conn.getMetaData().getPrimaryKeys(conn.getCatalog(), conn.getSchema(), name),
                    "COLUMN_NAME");
            Map<String, Object> ds = MapBuilder.newLinkedHashMap().put("table", name).put("primaryKey", keys).getMap();
            // The same column list feeds both the grid and the form, and the data source entry is
            // keyed by the resolved table name.
            return create(jw.asStr("path"), MapBuilder.newLinkedHashMap().put("table", name)
                    .put("grid", Map.of("columns", columns)).put("form", Map.of("fields", columns))
                    .put("dataSource", MapBuilder.newLinkedHashMap().put(name, ds).getMap()).getMap());
        }
    }

    private Model create(String modulePath, Map<String, Object> module) throws IOException {
        File file = module(modulePath);
        // Never overwrites, so a second create on the same path fails with "already exists".
        if (file.exists()) {
            throw new RuntimeException("module already exists: " + modulePath);
        }
        write(file, YvanUtil.toJson(module));
        return ModelOps.newSuccess();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dataSources(Map<String, Object> module) {
        // Stores an empty map when the key is absent, so callers can add to it directly; a value
        // that is not an object fails the cast.
        return (Map<String, Object>) module.computeIfAbsent("dataSource", k -> new LinkedHashMap<>());
    }

    private static List<String> tableNames(Connection conn) throws SQLException {
        // The type filter asks only for plain tables, as drivers report them either as "TABLE" or
        // as "BASE TABLE".
        return names(conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), "%",
                new String[]{"TABLE", "BASE TABLE"}), "TABLE_NAME");
    }

    private static List<String> names(ResultSet rs, String column) throws SQLException {
        // Takes ownership of the passed result set and closes it even if reading throws.
        try (rs) {
            List<String> names = new ArrayList<>();
            while (rs.next()) {
                names.add(rs.getString(column));
            }
            return names;
        }
    }

    private static List<Map<String, Object>> columns(Connection conn, String table) throws SQLException {
        List<Map<String, Object>> columns = new ArrayList<>();
        try (ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(), conn.getSchema(), table, "%")) {
            while (rs.next()) {
                columns.add(MapBuilder.newLinkedHashMap().put("name", rs.getString("COLUMN_NAME"))
                        .put("type", rs.getString("TYPE_NAME")).getMap());
            }
        }
        return columns;
    }

    private static List<Map<String, Object>> children(File folder, String path) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, which yields an empty list
        // instead of an error.
        File[] files = folder.listFiles();
        if (files == null) {
            return nodes;
        }
        Arrays.sort(files);
        for (File f : files) {
            MapBuilder node = MapBuilder.newLinkedHashMap().put("name", f.getName())
                    .put("path", path + f.getName()).put("folder", f.isDirectory());
            if (f.isDirectory()) {
                // Empty folders get "children": [], while files get no children key.
                node.put("children", children(f, path + f.getName() + "/"));
            }
            nodes.add(node.getMap());
        }
        return nodes;
    }

    private File module(String modulePath) {
        return file(properties.getClientSrcLocation(), modulePath);
    }

    private File existingModule(String modulePath) {
        return existing(module(modulePath), "module " + modulePath);
    }

    private static File file(String root, String path) {
        // Normalizing first means "f/./a.txt" and "f\a.txt" reach the same file; a null or empty
        // path fails earlier as "path is missing".
        return new File(root, FileUtil.normalizePath(require(path, "path")));
    }

    private static File existing(File file, String what) {
        if (!file.exists()) {
            throw new RuntimeException(what + " not found");
        }
        return file;
    }

    private static String require(String value, String key) {
        // Rejects null and empty; a string of spaces still passes.
        if (Strings.isNullOrEmpty(value)) {
            throw new RuntimeException(key + " is missing");
        }
        return value;
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders come first, so writes into new subfolders succeed; writeString uses UTF-8
        // and replaces any existing content.
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), text);
    }
}
