/*
 * Reads an EPUB in one pass over the zip with Jsoup. load finds the package document through the
 * container, walks the spine's itemrefs to their manifest items, and turns each document's
 * headings and paragraphs into Blocks. It then fills the Article's title, language, blocks and
 * book: URL. parse is the shared step that opens one zip entry by name and raises IOException when
 * the entry is missing. The zip stays open only while load runs.
 */
package com.brivitor.idiom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB file: a zip whose META-INF/container.xml names the package document, which holds the
 * title, language and identifier, and whose spine lists the XHTML documents in reading order.
 */
public class EpubBook {
    public final File file;

    public EpubBook(File file) {
        this.file = file;
    }

    /**
     * One block per paragraph or heading of the spine's documents, in order. A file that is no zip,
     * or a zip without a container, raises IOException.
     */
    public Article load() throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            Document container = parse(zip, "META-INF/container.xml", Parser.xmlParser());
            String packagePath = container.getElementsByTag("rootfile").first().attr("full-path");
            Document opf = parse(zip, packagePath, Parser.xmlParser());
            // Hrefs in the package document are relative to its folder.
            String folder = packagePath.substring(0, packagePath.lastIndexOf('/') + 1);

            ArrayList<Block> blocks = new ArrayList<>();
            for (Element itemref : opf.getElementsByTag("itemref")) {
                // The itemref's idref names an element id in the manifest, whose href locates the
                // document.
                Element item = opf.getElementById(itemref.attr("idref"));
                Document xhtml = parse(zip, folder + item.attr("href"), Parser.htmlParser());
                // select returns matches in document order, so headings and paragraphs keep their
                // interleaving. text() joins each element's text, nested inline markup included,
                // with its whitespace normalised.
                for (Element element : xhtml.select("h1, h2, h3, h4, h5, h6, p")) {
                    Block block = new Block();
                    block.tag = element.tagName();
                    block.text = element.text();
                    blocks.add(block);
                }
            }

            Article article = new Article();
            article.title = opf.getElementsByTag("dc:title").first().text();
            article.lang = opf.getElementsByTag("dc:language").first().text();
            article.blocks = blocks.toArray(new Block[0]);
            // The host names the book wherever its file lies, so a saved position
            // ("book_position_<host>") outlives a new copy. Identifiers such as "urn:isbn:..." hold
            // characters a host can't, hence the name-based UUID of the identifier.
            String identifier = opf.getElementById(
                    opf.getElementsByTag("package").first().attr("unique-identifier")).text();
            // Name-based UUIDs are deterministic, so the same identifier always gives the same
            // host, and re-importing a book yields the same URL.
            article.url = new URL("book://"
                    + UUID.nameUUIDFromBytes(identifier.getBytes(StandardCharsets.UTF_8)));
            return article;
        }
    }

    public static Document parse(ZipFile zip, String name, Parser parser) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("Not in the EPUB: " + name);
        }
        // Every entry is decoded as UTF-8 with an empty base URI, so relative links are left
        // unresolved.
        return Jsoup.parse(zip.getInputStream(entry), "UTF-8", "", parser);
    }
}
