/*
 * Reads a one-line JSON configuration from the input folder, turns it into word-cloud settings and
 * renders a PNG with the Kumo library. main parses the configuration, merges the listed stop-word
 * files, builds the palette, size and font scalar, then picks the circular or rectangular builder.
 * Both builders run the same pipeline: a FrequencyAnalyzer counts and filters the words of the
 * input text, then a WordCloud places them and writes the image into the output folder. Most
 * optional settings fall back to defaults written in main.
 */
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.kennycason.kumo.CollisionMode;
import com.kennycason.kumo.WordCloud;
import com.kennycason.kumo.WordFrequency;
import com.kennycason.kumo.bg.CircleBackground;
import com.kennycason.kumo.bg.RectangleBackground;
import com.kennycason.kumo.font.FontWeight;
import com.kennycason.kumo.font.KumoFont;
import com.kennycason.kumo.font.scale.FontScalar;
import com.kennycason.kumo.font.scale.LinearFontScalar;
import com.kennycason.kumo.font.scale.SqrtFontScalar;
import com.kennycason.kumo.nlp.FrequencyAnalyzer;
import com.kennycason.kumo.nlp.filter.WordSizeFilter;
import com.kennycason.kumo.palette.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;

public class Main {

    /**
     * Relative to the working directory; the configuration file and the input text are both
     * resolved against this folder, and the output name against OUTPUT_PATH.
     */
    static String INPUT_PATH = "data/word_clouds/input_data/";
    static String OUTPUT_PATH = "data/word_clouds/output/";

    /**
     * Treats each line as one excluded word; a missing file prints its message and yields an empty
     * set, so the cloud is still built without those exclusions.
     */
    private static Set<String> loadStopWords(String fileName) {
        try (Scanner scanner = new Scanner(new File(fileName))) {
            Set<String> excludedWords = new HashSet<>();
            while (scanner.hasNext())
                excludedWords.add(scanner.nextLine());
            return excludedWords;
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        }
        return Collections.emptySet();
    }

    /**
     * The circle's radius is half the width, so a 600 by 400 cloud gets a radius of 300;
     * pixel-perfect collision with padding 2 lets words pack closely along glyph outlines.
     */
    public static void circularWordCloud(String input, String outputName, Dimension wordCloudDimension, ColorPalette colors,
                                         Integer numWordsToUse, Integer minWordLength, Integer maxWordLength, FontScalar font,
                                         List<String> excludedWords) throws IOException {
        FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        // Limits the result to the most frequent numWordsToUse words after filtering and stop-word
        // removal, all of which load applies.
        frequencyAnalyzer.setWordFrequenciesToReturn(numWordsToUse);
        frequencyAnalyzer.addFilter(new WordSizeFilter(minWordLength, maxWordLength));
        frequencyAnalyzer.setStopWords(excludedWords);
        List<WordFrequency> wordFrequencies  = frequencyAnalyzer.load(input);

        // The result is written to outputName, and IOException from loading or writing propagates
        // to main.
        WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.PIXEL_PERFECT);
        wordCloud.setPadding(2);
        wordCloud.setBackground(new CircleBackground(wordCloudDimension.width / 2));
        wordCloud.setColorPalette(colors);
        wordCloud.setFontScalar(font);
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }

    public static void rectangularWordcloud(String input, String outputName, Dimension wordCloudDimension, ColorPalette colors,
                                            Integer numWordsToUse, Integer minWordLength, Integer maxWordLength, FontScalar font,
                                            List<String> excludedWords) throws IOException {
        FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        frequencyAnalyzer.addFilter(new WordSizeFilter(minWordLength, maxWordLength));
        frequencyAnalyzer.setWordFrequenciesToReturn(numWordsToUse);
        frequencyAnalyzer.setStopWords(excludedWords);

        List<WordFrequency> wordFrequencies  = frequencyAnalyzer.load(input);

        // Unlike the circular version, words collide by bounding box with no padding and may fill
        // the whole rectangle.
        WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.RECTANGLE);
        wordCloud.setPadding(0);
        wordCloud.setBackground(new RectangleBackground(wordCloudDimension));
        wordCloud.setColorPalette(colors);
        wordCloud.setFontScalar(font);
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }

    /**
     * Returns null rather than an empty list on a missing file; main depends on that null to reach
     * its exit path.
     */
    private static ArrayList<String> readFile(String fileLocation) {
        try (Scanner scanner = new Scanner(new File(fileLocation))) {
            ArrayList<String> lines = new ArrayList<>();
            while (scanner.hasNext())
                lines.add(scanner.nextLine());
            return lines;
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();

        JsonObject json = null;
        try {
            // Only the first line is parsed, so the whole JSON object must sit on one line; a
            // missing file makes get throw NullPointerException, which ends the program with
            // status 1.
            json = Json.parse(readFile(INPUT_PATH + "word_cloud_data.txt").get(0)).asObject();
        } catch (NullPointerException nullPointer) {
            System.out.println(nullPointer.getMessage());
            System.exit(1);
        }

        JsonArray tempDimensions = json.get("dimensions").asArray();
        JsonArray tempColors = json.get("colors").asArray();
        ArrayList<Color> rawColors = new ArrayList<>();
        // Each colour is an [r, g, b] array; Color rejects components outside 0 to 255 with
        // IllegalArgumentException.
        for (JsonValue jsonColor : tempColors) {
            JsonArray color = jsonColor.asArray();
            rawColors.add(new Color(color.get(0).asInt(), color.get(1).asInt(), color.get(2).asInt()));
        }
        JsonArray tmpExcludedWords = json.get("excluded_words").asArray();
        List<String> excludedWords = new ArrayList<>();
        // Stop words from every listed file are merged; the paths are used as given, not prefixed
        // with INPUT_PATH.
        for (JsonValue file : tmpExcludedWords)
            excludedWords.addAll(loadStopWords(file.asString()));
        String fontType = json.getString("font_type", "linear");
        int minFontSize = json.getInt("min_font_size", 10);
        int maxFontSize = json.getInt("max_font_size", 40);
        String tmpOutputName = json.getString("output_name", LocalDateTime.now().toString() + ".png");
        // The placeholder name is swapped for the current LocalDateTime string plus .png, the same
        // value used when output_name is absent.
        if (tmpOutputName.equals("TIME_OF_CREATION.png"))
            tmpOutputName = LocalDateTime.now().toString() + ".png";
        int maxWordLength = json.getInt("max_word_length", 100);
        int minWordLength = json.getInt("min_word_length", 3);
        int numWordsToInclude = json.getInt("num_words_to_include", 999);
        String outputName = OUTPUT_PATH + tmpOutputName;
        String inputName = INPUT_PATH + json.getString("input_name", "text.txt");
        String shape = json.getString("shape", "circular");
        String type = json.getString("type", "default");

        // The first entry is the width and the second the height.
        Dimension dimensions = new Dimension(tempDimensions.get(0).asInt(), tempDimensions.get(1).asInt());
        ColorPalette colors = new ColorPalette(rawColors.toArray(new Color[0]));

        FontScalar fontScalar;
        // Any font_type other than square_root, including unknown values, gives a linear scalar.
        if (fontType.equals("linear"))
            fontScalar = new LinearFontScalar(minFontSize, maxFontSize);
        else if (fontType.equals("square_root"))
            fontScalar = new SqrtFontScalar(minFontSize, maxFontSize);
        else
            fontScalar = new LinearFontScalar(minFontSize, maxFontSize);

        try {
            // Only type default with shape circular or rectangular writes an image; any other
            // value ends the program silently with no output.
            if (type.equals("default")) {
                if (shape.equals("circular"))
                    circularWordCloud(inputName, outputName, dimensions, colors, numWordsToInclude, minWordLength,
                                      maxWordLength, fontScalar, excludedWords);
                else if (shape.equals("rectangular"))
                    rectangularWordcloud(inputName, outputName, dimensions, colors, numWordsToInclude, minWordLength,
                                         maxWordLength, fontScalar, excludedWords);
            }
        } catch (IOException e) {
            // Read and write failures are printed, not rethrown, so the program still ends
            // normally.
            System.out.println(e.getMessage());
        }
    }
}
