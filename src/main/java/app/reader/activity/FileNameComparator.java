package app.reader.activity;

import java.util.Comparator;

/**
 * Sorts FileItem rows. A higher kind comes first (the back entry, then folders, then files), and
 * rows of the same kind are ordered by name.
 */
final class FileNameComparator implements Comparator
{
	final FilesActivity activity;

	FileNameComparator(FilesActivity aActivity) {
		activity = aActivity;
	}

	public final int compare(Object arg0, Object arg1) {
		FileItem obj1 = (FileItem) arg0;
		FileItem obj2 = (FileItem) arg1;

		if (obj1.kind == obj2.kind) {
			String s1 = obj1.name;
			String s2 = obj2.name;

			int len1 = s1.length();
			int len2 = s2.length();
			int n = Math.min(len1, len2);
			char v1[] = s1.toCharArray();
			char v2[] = s2.toCharArray();
			int pos = 0;

			// Compares raw char codes, so the order is case-sensitive. When one name is a prefix
			// of the other, the shorter name sorts first, so "ab" comes before "abc".
			while (n-- != 0) {
				char c1 = v1[pos];
				char c2 = v2[pos];
				if (c1 != c2)
					return c1 - c2;
				pos++;
			}
			return len1 - len2;
		} else {
			return obj2.kind - obj1.kind;
		}
	}
}
