/*
 * Holds one author's name together with published and unpublished book text. The setters trim
 * their input, but the three-argument constructor stores values as given, so the same text can
 * produce unequal objects depending on how it was set. equals and hashCode use all three fields,
 * while compareTo uses only the author.
 */
package apps.free.book.en.thriller;

import java.io.Serializable;
import java.util.Arrays;

public class AuthorMessage implements Comparable<AuthorMessage>, Serializable{

      //Remember to update this unique id whether you change this class
      private static final long serialVersionUID=1L;
      private String author;
      private String publishedBook;
      private String notPublishedBook;
      
      public AuthorMessage(String author,String publishedBook,String notPublishedBook)
      {
        this.author=author;
        this.publishedBook=publishedBook;
        this.notPublishedBook=notPublishedBook;
      }
      public AuthorMessage(){};
      public String getAuthor(){
               return author;}
      public void setAuthor(String author){this.author=author.trim();}
      public String getPublishedBook(){return publishedBook;}
      public void setPublishedBook(String publishedBook){this.publishedBook=publishedBook.trim();}
      public String getNotPublishedBook(){return notPublishedBook;}
      public void setNotPublishedBook(String notPublishedBook){this.notPublishedBook=notPublishedBook.trim();}

      /**
       * Returns a new object sharing the same three immutable strings, so later setter calls on
       * either object leave the other unchanged.
       */
      public AuthorMessage copy(){
    	  AuthorMessage temp=new AuthorMessage();
    	  temp.author=author;
    	  temp.publishedBook=publishedBook;
    	  temp.notPublishedBook=notPublishedBook;
    	  return temp;
      }
      
	@Override
	public boolean equals(Object obj) {
		// Equal only to an object of exactly the same class whose three fields are each both null
		// or equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		AuthorMessage other = (AuthorMessage) obj;
        boolean temp=true;
		if(author==null)
		{
		  if(other.author!=null) temp=false;
		}
		else if(!author.equals(other.author)) temp=false;

		if(publishedBook==null)
		{
			  if(other.publishedBook!=null) temp=false;
		}
		else if(!publishedBook.equals(other.publishedBook)) temp=false;

		if(notPublishedBook==null)
		{
			  if(other.notPublishedBook!=null) temp=false;
		}
		else if(!notPublishedBook.equals(other.notPublishedBook)) temp=false;
	    return temp;
	}
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal objects hash alike, and null
		// fields are allowed.
		return Arrays.hashCode(new Object[] {author, publishedBook, notPublishedBook});
	}
    @Override
    public int compareTo(AuthorMessage another) {
      if(another==null) return 1;
      return another.author.compareTo(author);
    }
}
