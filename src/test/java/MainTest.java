/*
 * Tests Main end to end by starting it as a separate headless JVM in a fresh temporary folder.
 * Each test writes a config and input files under data/word_clouds/input_data, then checks the
 * exit status, the console output and the PNG left in data/word_clouds/output. Each test calls run
 * first, because run sets the output and printed fields that onlyPng and the assertion messages
 * read. Drawn images are judged by counting distinct pixel colours.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs Main as users do: a separate java process whose working folder holds its own data/ tree.
 */
class MainTest {

    /**
     * Every word here appears in first.txt or second.txt of the stop-word test, so with both lists
     * excluded nothing is left to draw.
     */
    private static final String TEXT = "river stone river cloud river stone mountain forest cloud river";

    @TempDir
    Path work;

    private Path output;
    private String printed;

    private int run(String config, Map<String, String> inputFiles) throws IOException, InterruptedException {
        Path input = Files.createDirectories(work.resolve("data/word_clouds/input_data"));
        output = Files.createDirectories(work.resolve("data/word_clouds/output"));
        // A null config leaves word_cloud_data.txt absent, which is the case
        // endsWithStatusOneWithoutAConfig checks.
        if (config != null)
            Files.writeString(input.resolve("word_cloud_data.txt"), config);
        for (Map.Entry<String, String> file : inputFiles.entrySet())
            Files.writeString(input.resolve(file.getKey()), file.getValue());
        // Reuses the running JVM's java binary and classpath, and sets the working folder to the
        // temp folder so Main's relative data/ paths resolve inside it.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "Main")
                .directory(work.toFile()).redirectErrorStream(true).start();
        // Stderr is merged into this stream, and reading it all before waitFor keeps the child
        // from stalling on a full output pipe.
        printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    private File onlyPng() {
        File[] pngs = output.toFile().listFiles((dir, name) -> name.endsWith(".png"));
        // Passing printed as the message shows Main's console output when the count is wrong.
        assertEquals(1, pngs.length, printed);
        return pngs[0];
    }

    private static int colourCount(BufferedImage image) {
        // Walks pixels by flat index, x = i % width, y = i / width; with width 320, i = 650 gives
        // (10, 2).
        return (int) IntStream.range(0, image.getWidth() * image.getHeight())
                .map(i -> image.getRGB(i % image.getWidth(), i / image.getWidth())).distinct().count();
    }

    @ParameterizedTest
    @ValueSource(strings = {"", "\"shape\": \"rectangular\", "})
    void drawsTheTextsWordsOnAnImageOfTheConfiguredSize(String shape) throws Exception {
        int status = run("{" + shape + "\"dimensions\": [320, 200], \"colors\": [[255, 200, 0], [80, 180, 255]], "
                + "\"excluded_words\": [], \"output_name\": \"cloud.png\"}", Map.of("text.txt", TEXT));

        assertEquals(0, status, printed);
        BufferedImage image = ImageIO.read(output.resolve("cloud.png").toFile());
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
        assertTrue(colourCount(image) > 1, "no word was drawn");
    }

    @Test
    void leavesOutTheStopWordsOfEveryListedFileAndReportsAMissingOne() throws Exception {
        String listed = "[\"data/word_clouds/input_data/first.txt\", \"data/word_clouds/input_data/second.txt\", "
                + "\"data/word_clouds/input_data/missing.txt\"]";
        int status = run("{\"dimensions\": [200, 200], \"colors\": [[255, 255, 255]], \"excluded_words\": " + listed
                + ", \"input_name\": \"words.txt\"}",
                Map.of("words.txt", TEXT, "first.txt", "river\nstone\n", "second.txt", "cloud\nmountain\nforest\n"));

        assertEquals(0, status, printed);
        assertTrue(printed.contains("missing.txt"), printed);
        // One distinct colour means nothing was drawn beyond a uniform background.
        assertEquals(1, colourCount(ImageIO.read(onlyPng())), "a stop word was drawn");
    }

    @Test
    void namesTheImageByTheTimeOfCreation() throws Exception {
        int status = run("{\"dimensions\": [200, 200], \"colors\": [[255, 255, 255]], \"excluded_words\": [], "
                + "\"output_name\": \"TIME_OF_CREATION.png\"}", Map.of("text.txt", TEXT));

        assertEquals(0, status, printed);
        String name = onlyPng().getName();
        // The name must start with a date and time such as 2000-01-31T12:00:00, and anything may
        // follow before .png.
        assertTrue(name.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d.*\\.png"), name);
    }

    @Test
    void endsWithStatusOneWithoutAConfig() throws Exception {
        int status = run(null, Map.of());

        assertEquals(1, status, printed);
        assertTrue(printed.contains("word_cloud_data.txt"), printed);
    }
}
