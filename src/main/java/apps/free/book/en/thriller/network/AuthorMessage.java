/*
 * Holds an author name with two text values about published and unpublished books. Setters trim
 * their input, equality compares all three fields, hashing uses the author only, and ordering runs
 * by author in reverse.
 */
package apps.free.book.en.thriller.network;

import java.io.Serializable;

public class AuthorMessage implements Comparable<AuthorMessage>,Serializable {

	private static final long serialVersionUID = 1L;
	
	private String author;
	private String publishedBook;
	private String notPublishedBook;
	
	/**
	 * Stores the arguments untrimmed, unlike the setters. A name with a leading space set here
	 * therefore differs from the same name set through setAuthor.
	 */
	public AuthorMessage(String author, String publishedBook, String notPublishedBook) {		
		this.author = author;
		this.publishedBook = publishedBook;
		this.notPublishedBook = notPublishedBook;
	}
	
	public AuthorMessage() {
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author == null ? null : author.trim();
	}

	public String getPublishedBook() {
		return publishedBook;
	}

	public void setPublishedBook(String publishedBook) {
		this.publishedBook = publishedBook == null ? null : publishedBook.trim();
	}

	public String getNotPublishedBook() {
		return notPublishedBook;
	}

	public void setNotPublishedBook(String notPublishedBook) {
		this.notPublishedBook = notPublishedBook == null ? null : notPublishedBook.trim();
	}	

	public AuthorMessage copy() {
		AuthorMessage copy = new AuthorMessage();
		copy.author = author;
		copy.publishedBook = publishedBook;
		copy.notPublishedBook = notPublishedBook;
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuthorMessage other = (AuthorMessage) obj;
		if (author == null) {
			if (other.author != null)
				return false;
		} else if (!author.equals(other.author))
			return false;
		if (publishedBook == null) {
			if (other.publishedBook != null)
				return false;
		} else if (!publishedBook.equals(other.publishedBook))
			return false;
		if (notPublishedBook == null) {
			if (other.notPublishedBook != null)
				return false;
		} else if (!notPublishedBook.equals(other.notPublishedBook))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Equal objects share the same author, so this agrees with equals. Records that differ
		// only in their book fields get the same hash.
		return author == null ? 0 : author.hashCode();
	}

	@Override
	public int compareTo(AuthorMessage another) {
		if(null == another)
		{
			return 1;
		}
		// The arguments are swapped, so sorting gives descending author order. With this "A" and
		// another "B", "B".compareTo("A") is positive, so "A" sorts after "B".
		return another.author.compareTo(this.author);
	}
	
}
