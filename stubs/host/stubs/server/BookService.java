// Stands in for the book store web service (books.example and manybook.example, /Service.asmx/) with its comment service,
// book files (SQLite, table Data) and covers, working from catalogue.xml and the comments the app posts.
package stubs.server;

import static stubs.server.StubServer.esc;
import static stubs.server.StubServer.intParam;
import static stubs.server.StubServer.string;
import static stubs.server.StubServer.xml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * reset loads catalogue.xml into BOOKS in catalogue order, with each book's comments newest first
 * by comparing CreateAt text. answer tries book-file and cover paths before the Service.asmx
 * methods. Every lookup, list, comment reply and file goes through published, so unpublished books
 * appear only in the GetListOfAuthors counts. A null or non-numeric id gives "not found", not an
 * error. Lists page 1-based and inclusive: from=2, to=3 over five books gives the second and
 * third. GetTopRated sorts by rounded mean rating, then by comment count, both highest first. A
 * book file is built once per id as SQLite and kept in FILES. InsertComment puts the new comment
 * first and rejects a rate outside 0..5.
 */
final class BookService {
	record Book(int id, String title, String author, String released, boolean featured, boolean published,
			String description, List<String[]> chapters) {
	}

	record Comment(String content, int rating, String createAt) {
	}

	private static final Map<Integer, Book> BOOKS = new LinkedHashMap<>();
	private static final Map<Integer, List<Comment>> COMMENTS = new HashMap<>();
	private static final Map<Integer, byte[]> FILES = new ConcurrentHashMap<>();
	private static final Pattern FILE = Pattern.compile("/(Files/(\\d+)/book\\.db|Thumbnails/(\\d+)/cover\\.png)");

	static synchronized void reset() {
		BOOKS.clear();
		COMMENTS.clear();
		NodeList books = StubServer.document("catalogue.xml").getElementsByTagName("Book");
		for (int i = 0; i < books.getLength(); i++) {
			Element b = (Element) books.item(i);
			List<String[]> chapters = new ArrayList<>();
			NodeList cs = b.getElementsByTagName("Chapter");
			for (int j = 0; j < cs.getLength(); j++) {
				Element c = (Element) cs.item(j);
				chapters.add(new String[] { c.getAttribute("Title"), c.getTextContent().trim() });
			}
			int id = Integer.parseInt(b.getAttribute("Id"));
			BOOKS.put(id, new Book(id, b.getAttribute("Title"), b.getAttribute("Author"), b.getAttribute("Released"),
					b.getAttribute("Featured").equals("true"), !b.getAttribute("Published").equals("false"),
					b.getElementsByTagName("Description").item(0).getTextContent().trim(), chapters));
			List<Comment> comments = new ArrayList<>();
			NodeList ms = b.getElementsByTagName("Comment");
			for (int j = 0; j < ms.getLength(); j++) {
				Element m = (Element) ms.item(j);
				comments.add(new Comment(m.getTextContent().trim(), Integer.parseInt(m.getAttribute("Rating")), m.getAttribute("CreateAt")));
			}
			comments.sort(Comparator.comparing(Comment::createAt).reversed());
			COMMENTS.put(id, comments);
		}
	}

	static synchronized byte[] answer(String path, Map<String, String> p) throws Exception {
		Matcher m = FILE.matcher(path);
		if (m.matches()) {
			Book b = published(m.group(2) != null ? m.group(2) : m.group(3));
			if (b == null) return null;
			return m.group(2) != null ? FILES.computeIfAbsent(b.id, k -> bookFile(b)) : StubServer.png();
		}
		if (!path.startsWith("/Service.asmx/")) return null;
		switch (path.substring(14)) {
		case "GetFeatured":
			return books(p, b -> b.featured, null);
		case "GetTopRated":
			return books(p, b -> true, Comparator.comparing((Book b) -> level(b)).thenComparing(b -> COMMENTS.get(b.id).size()).reversed());
		case "GetTopReleased":
			return books(p, b -> true, Comparator.comparing(Book::released).reversed());
		case "GetListOfBooksByAuthor":
			return books(p, b -> b.author.equalsIgnoreCase(p.getOrDefault("author", "")), null);
		case "Search":
			String key = p.getOrDefault("key", "").toLowerCase();
			return books(p, b -> b.title.toLowerCase().contains(key) || b.author.toLowerCase().contains(key), null);
		case "GetListOfAuthors":
			Map<String, int[]> authors = new TreeMap<>();
			for (Book b : BOOKS.values()) authors.computeIfAbsent(b.author, k -> new int[2])[b.published ? 0 : 1]++;
			StringBuilder a = new StringBuilder("<Authors>");
			authors.forEach((name, n) -> a.append("<Author Name=\"").append(esc(name)).append("\" PublishedBooks=\"").append(n[0])
					.append("\" NotPublishedBooks=\"").append(n[1]).append("\"/>"));
			return xml(a + "</Authors>");
		case "GetComments":
			Book b = published(p.get("idBook"));
			StringBuilder c = new StringBuilder("<Comments>");
			if (b != null) for (Comment x : COMMENTS.get(b.id)) c.append("<Comment><Content>").append(esc(x.content))
					.append("</Content><Rating>").append(x.rating).append("</Rating><CreateAt>").append(x.createAt).append("</CreateAt></Comment>");
			return xml(c + "</Comments>");
		case "InsertComment":
			Book book = published(p.get("idBook"));
			int rate = intParam(p, "Rate", -1);
			if (book == null) return string("Book not found");
			if (rate < 0 || rate > 5) return string("Rate must be between 0 and 5");
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
			COMMENTS.get(book.id).add(0, new Comment(p.getOrDefault("Content", ""), rate, now));
			return string("Insert successfully");
		default:
			return null;
		}
	}

	private static Book published(String id) {
		try {
			Book b = BOOKS.get(Integer.valueOf(id.trim()));
			return b != null && b.published ? b : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Rounded mean of the book's comment ratings, 0 without comments. */
	private static int level(Book b) {
		List<Comment> cs = COMMENTS.get(b.id);
		return cs.isEmpty() ? 0 : (int) Math.round(cs.stream().mapToInt(Comment::rating).average().getAsDouble());
	}

	/** Published books passing the filter, in the order (catalogue order when null), positions from..to (1-based, inclusive). */
	private static byte[] books(Map<String, String> p, Predicate<Book> filter, Comparator<Book> order) {
		List<Book> list = new ArrayList<>(BOOKS.values().stream().filter(b -> b.published && filter.test(b)).toList());
		if (order != null) list.sort(order);
		int from = Math.max(intParam(p, "from", 1), 1) - 1, to = Math.min(intParam(p, "to", list.size()), list.size());
		StringBuilder s = new StringBuilder("<Result><Books>");
		for (Book b : from < to ? list.subList(from, to) : List.<Book>of()) {
			s.append("<SBook Id=\"").append(b.id).append("\"><Title>").append(esc(b.title))
					.append("</Title><Thumbnail>http://books.example/Thumbnails/").append(b.id).append("/cover.png</Thumbnail>")
					.append("<Path>http://books.example/Files/").append(b.id).append("/book.db</Path><Author>").append(esc(b.author))
					.append("</Author><Description>").append(esc(b.description)).append("</Description><RatedLevel>").append(level(b))
					.append("</RatedLevel><RatedCount>").append(COMMENTS.get(b.id).size()).append("</RatedCount><BasePrise>0</BasePrise></SBook>");
		}
		return xml(s + "</Books></Result>");
	}

	/** The book's chapters as a SQLite file: table Data(ID, Title, Content), IDs 1..n. */
	private static byte[] bookFile(Book b) {
		try {
			Path f = Files.createTempFile("book" + b.id, ".db");
			try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f, new Properties())) {
				c.createStatement().execute("CREATE TABLE Data(ID INTEGER, Title TEXT, Content TEXT)");
				PreparedStatement ps = c.prepareStatement("INSERT INTO Data VALUES(?, ?, ?)");
				for (int i = 0; i < b.chapters.size(); i++) {
					ps.setInt(1, i + 1);
					ps.setString(2, b.chapters.get(i)[0]);
					ps.setString(3, b.chapters.get(i)[1]);
					ps.executeUpdate();
				}
			}
			byte[] bytes = Files.readAllBytes(f);
			Files.delete(f);
			return bytes;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
