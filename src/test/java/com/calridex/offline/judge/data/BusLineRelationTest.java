/*
 * Loads a relation file of bus,line lines into the static BusLineRelation and checks which pairs
 * it keeps. The file is pointed to through Configuration's static fields, and clean empties any
 * relations left by earlier tests before load reads the file with the parsed example routes.
 */
package com.calridex.offline.judge.data;

import com.calridex.offline.judge.Configuration;
import com.calridex.route.tool.route.RoutesManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BusLineRelationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void onlyTwoFieldLinesEnterAndALaterLineWins() throws Exception {
        File relations = tmp.newFile("relation.csv");
        // The empty line and the three-field line must be rejected. B3 appears twice.
        Files.write(relations.toPath(), Arrays.asList("B1,L1", "", "B2,L1,extra", "B3,L1", "B3,L2"));
        Configuration.BUS_LINE_RELATION_FILE = relations;
        // BUS_LINE_DIR ends in a slash because names are appended to it directly.
        Configuration.BUS_LINE_DIR = relations.getParent() + "/";
        RoutesManager routesManager = new RoutesManager(new File("example/routes.json"));
        routesManager.parseJsonFile();

        BusLineRelation.clean();
        BusLineRelation.load(routesManager);

        assertEquals("L1", BusLineRelation.getLineId("B1").get());
        assertFalse(BusLineRelation.getLineId("B2").isPresent());
        // B3's later line, L2, replaces the earlier L1.
        assertEquals("L2", BusLineRelation.getLineId("B3").get());
    }
}
