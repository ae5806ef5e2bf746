/*
 * Converts wiki markup into HTML and appends it to a caller-supplied buffer. formatWikiText splits
 * the wiki code into chunks, each starting at a line that begins with "==". It expands {{...}}
 * templates in each chunk through expandTemplates and then walks the chunk line by line. List
 * lines become nested ol/ul/dl tags, "=" lines are filtered against word-class lists and may open
 * collapsible toggle sections, and other lines become paragraphs. Each line's HTML goes through
 * applyQuotes and then convertLinks before reaching the output. Open-tag flags and the etymology
 * header end live in static fields shared by all calls.
 */
package dictionary;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.function.Function;

public class WikiTextRenderer extends TemplateFormatter {

	// end of the last etymology toggle header written to the output
	private static int etyContentStart;
	
	/**
	 * Renders wikiCode into plainBuf. wordClasses, when non-null, needs at least five entries,
	 * because indexes 3 and 4 are read unconditionally. colored2, when non-null, needs at least
	 * two entries. Only headings whose class matches a listed class, or is accepted by the
	 * extendedClasses fallback, keep the output switched on.
	 */
	public static void formatWikiText(StringBuilder plainBuf, StringBuilder sbTitle, StringBuilder wikiCode, 
									  String lang, String[] wordClasses, String[] extendedClasses,
									  HashMap<String,String> templates,boolean noEtyWci, String dictName, String[] colored,
									  HashMap<String, Integer> references, boolean hideRef, String[] colored2, String tocTitle) {

		// Accent-stripped, lower-cased copies are made so that they compare equal to the heading
		// labels, which are normalized the same way.
		String[] colored3 = null;
		if (colored != null) {
			colored3 = new String[colored.length];
			for (int j=0;j<colored.length;j++) colored3[j] = stripAccents(colored[j]).toLowerCase();
		}		
		String[] extendedClasses3 = null;
		if (extendedClasses != null) {
			extendedClasses3 = new String[extendedClasses.length];
			for (int j=0;j<extendedClasses.length;j++) extendedClasses3[j] = stripAccents(extendedClasses[j]).toLowerCase();
		}
		String[] wcl = null;
		if (wordClasses != null) {
			wcl = new String[wordClasses.length];
			for (int j=0;j<wordClasses.length;j++) {
				wcl[j] = stripAccents(wordClasses[j]).toLowerCase();
				// An empty class becomes null so that the matching loop skips it. Every label
				// contains the empty string, so an empty class would otherwise match everything.
				if (wcl[j].length() == 0) wcl[j] = null;
			}
		}
		
		// The class array is positional: index 3 marks entry headings, 4 marks lowerWibo headings,
		// and 5 and 6 are optional.
		String wordEntry = wcl != null ? wcl[3] : null;
		String lowerWibo = wcl != null ? wcl[4] : null;
		String prefix2 = wcl != null && wcl.length > 5 ? wcl[5] : null;
		String diminutive = wcl != null && wcl.length > 6 ? wcl[6] : null;
		
		boolean boldBox = false;
		if (colored2 != null) {
			// When the title equals colored2[1], every whole-word occurrence of colored2[0] is
			// boxed at the very end.
			boldBox = colored2[1].equalsIgnoreCase(sbTitle.toString());
		}
		
		StringBuilder sb2 = new StringBuilder(128);
		// Acts as a stack of open list markers, one character per nesting level. '+' stands for a
		// ';' term whose definition was given inline after ':'.
		StringBuilder ols = new StringBuilder();
		boolean methSyns = lang.equals("en") && dictName != null;

		expandCounter = 0;
		StringBuilder sbLine2;
		String oldWord = "";
		StringBuilder wikiToc=null;
		boolean on = true;
		boolean paragraph=false;
		int k, listLevel, index = 0;
		int expand = 0, ds = -1, locEty = 0;
		// k stops at the newline before "==" and is then bumped past it. For "ab\n==X" the first
		// chunk is "ab" and the next one starts at "==X".
		for (int lineStart=0; lineStart < wikiCode.length();lineStart=k) {
			k = wikiCode.indexOf("\n==", lineStart);
			if (k == -1) {
				sbLine2 = new StringBuilder(wikiCode.subSequence(lineStart,wikiCode.length()));
				k=wikiCode.length();
			} else {
				sbLine2 = new StringBuilder(wikiCode.subSequence(lineStart,k)); 
				k++;
			}
			// For a chunk beginning "==", the title becomes the rest of its first line. For
			// example, "==Noun==" gives "Noun==".
			if (sbLine2.charAt(0) == '=' && sbLine2.charAt(1) == '=') {
				int i2 = sbLine2.indexOf("\n",2);
				sbTitle = new StringBuilder(i2 == -1 ? sbLine2.substring(2) : sbLine2.substring(2,i2));
			}			
			// Templates are expanded over the whole chunk before it is split into lines, so a
			// template may span several lines.
			expandTemplates(0, sbTitle, sbLine2, 0, templates, lang, dictName, references, hideRef, null);
			final int len = sbLine2.length();
			int k2, olv2;
			for (int i=0; i < len; i=k2) {
				int i2 = sbLine2.indexOf("\n", i);
				String s3;
				if (i2 == -1) {
					k2 = len;
					s3 = sbLine2.substring(i);
				} else {
					k2 = i2+1;
					s3 = sbLine2.substring(i,i2);
				}
				if (s3.length() > 0) {
					char ch = s3.charAt(0);
					if ("#:;*".indexOf(ch) != -1) {
						// List lines inside a switched-off section are dropped, and the stack is
						// left untouched.
						if (on) {	
							olv2 = ols.length();
							if (s3.length() < olv2) olv2 = s3.length();
							// Finds how many leading markers the line shares with the open stack.
							// Two mismatches still count as shared: ';' against an open ':' when
							// the line contains ':', and ';' or ':' against '+'. For example, open
							// "#*" and the line "#:" share one level, so '*' is closed.
							for (listLevel =0;listLevel < olv2; listLevel++) {
								char c2 = s3.charAt(listLevel), c3 = ols.charAt(listLevel);
								if (c2 != c3) {
									if (c2==';' && s3.indexOf(':',listLevel)!=-1 && c3 == ':') {
									} else if (c3 == '+' && (c2 == ';' || c2==':'))
										;
									else {
										break;
									}
								}
							}
							// Closes the deeper levels, innermost first.
							for (int i3=ols.length()-1; i3 >= listLevel; i3--) {
								char c3 = ols.charAt(i3);
								switch (c3) {
								case '#':sb2.append("</li></ol>");break;
								case ':', '+':sb2.append("</dd></dl>");break;
								case '*':sb2.append("</li></ul>");break;
								case ';':sb2.append("</dt></dl>");break;
								}
							}
							ols.setLength(listLevel);
							int bullet = -1;
							// For a line such as "#*", the scan stops at index 2 and the '*' at
							// index 1 becomes the bullet level. That level then opens a
							// collapsible quotation list instead of a plain ul.
							if (methSyns) {
								int i3;
								for (i3=listLevel; i3 < s3.length(); i3++) {
									char c2 = s3.charAt(i3);
									if (c2 == '#' || c2=='*' || c2==':')
										continue;
									break;
								}
								if (ch=='#' && s3.charAt(i3-1) == '*') bullet = i3-1;
							}
							olv2 = 1; // stays 1 if the line opens no new level
							while (listLevel < s3.length()) {
								char c2 = s3.charAt(listLevel);
								if (c2 == '#') sb2.append("<ol><li>");
								else if (c2=='*') {
									if (listLevel == bullet) {
										// The expand counter is zeroed at the start of each call
										// and gives each quotation toggle a distinct id: quo0,
										// quo1, and so on.
										String sectionName = "quo" + expand;
										sb2.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a><"+"ul"+" id=\"%1$s\" class=\"expand\">",sectionName,dictName));
										sb2.append("<li>");
										expand++;
									} else sb2.append("<ul><li>");
								}
								else if (c2 == ':') sb2.append("<dl><dd>");
								else if (c2==';') {
									sb2.append("<dl><dt>");
									// A term and its definition on one line, as in ";term:def",
									// are written whole. '+' is pushed so that later ':' or ';'
									// lines continue this dl. listLevel jumps to the end so that
									// the text is not appended again.
									int i3 = s3.indexOf(':',listLevel);
									if (i3 != -1) {
										sb2.append(s3,listLevel+1,i3);
										sb2.append("</dt><dd>");
										sb2.append(s3, i3+1, s3.length());
										listLevel = s3.length();
										c2='+';
									}
								} else break;
								ols.append(c2);
								listLevel++;
								olv2=0;
							}
							// No new level was opened, so the line is a sibling item at the
							// current depth.
							if (olv2 != 0) {
								final char ch2 = s3.charAt(listLevel-1);
								switch(ch2) {
								case '#', '*':sb2.append("</li><li>");break;
								case ':':sb2.append("</dd><dd>");break;
								case ';':
									int i3 = s3.indexOf(':',listLevel);
									if (i3 != -1) {
										sb2.append("</dd><dt>");
										sb2.append(s3, listLevel, i3);
										sb2.append("</dt><dd>");
										listLevel = i3+1;
									}
									else sb2.append("</dt><dt>");
								}
								
							}
							if (listLevel < s3.length())
								sb2.append(s3,listLevel, s3.length());
						}
					} else {
						// A non-list line closes all open lists. The tags go straight to plainBuf
						// because earlier lines were already flushed there.
						for (listLevel=ols.length()-1; listLevel >= 0; listLevel--) {
							char c3 = ols.charAt(listLevel);
							switch(c3) {
							case '#':plainBuf.append("</li></ol>");break;
							case ':', '+':plainBuf.append("</dd></dl>");break;
							case '*':plainBuf.append("</li></ul>");break;
							case ';':plainBuf.append("</dt></dl>");break;
							}
						}
						ols.setLength(0);

						if (on) {
							// Any line starting with '=' ends the previous section, so its pending
							// toggle, hidden div and silence tags are settled here.
							if (ch == '=') {
								if (ds != -1) {
									// drop an etymology section that stayed nearly empty
									if (plainBuf.length() < etyContentStart + 120) {
										// ds is where the toggle link starts. When fewer than 120
										// characters followed the header, the link and its opening
										// div are deleted, and divOpen is cleared so that no
										// "</div>" is appended. For example, with etyContentStart
										// 500 and a length of 560, 560 < 620, so the header is
										// removed.
										if (plainBuf.charAt(ds) == '<') plainBuf.delete(ds, etyContentStart);
										else System.out.println("formatWikiText, unexpected char found instead of < :" + plainBuf.charAt(ds-1));
										OpenTags.divOpen=false;
									}
								}
								if (OpenTags.divOpen) {
									plainBuf.append("</div>");
									OpenTags.divOpen = false;
								}
								if (OpenTags.silenceOpen) {
									plainBuf.append("</silence>");
									OpenTags.silenceOpen = false;
								}
								ds = -1;
							}
						}
						
						// Also catches "===" and deeper headings. Such a line becomes an anchored,
						// ruled heading and a table-of-contents entry, and it switches output back
						// on.
						if (s3.startsWith("==")) {
							s3 = s3.substring(2);
							if (tocTitle != null) {
								if (wikiToc == null) {
									wikiToc = new StringBuilder(tocTitle);
									wikiToc.append(": ");
								}
								else wikiToc.append(", ");
								wikiToc.append("<a href=\"#");
								wikiToc.append(s3);
								wikiToc.append("\">");
								wikiToc.append(s3);
								wikiToc.append("</a>");
							}
							sb2.append("<hr style='clear:both;height:4px;'><b><a name=\"");
							sb2.append(s3);
							sb2.append("\">");
							sb2.append(s3);
							sb2.append("</a></b><hr style='clear:both'>");
							on=true;oldWord="";
						} else if (ch =='=') {
							// Only lines with a single leading '=' reach here. The label is the
							// text before '|'.
							if (wordClasses != null) {
								s3 = s3.substring(1);
								try {
									int i2b = s3.indexOf('|');
									int i3 = s3.indexOf('[');
									// A '|' that comes after '[' belongs to a link, so the whole
									// line is taken as the label.
									if (i3 != -1 && i2b != -1 && i2b > i3) i2b = -1;
									final String s2 = i2b == -1 ? s3 : s3.substring(0,i2b);
									if (s2.length() == 0) System.out.println("lemma " + sbTitle + " without wc: "+s3);
									String word = stripAccents(s2).toLowerCase();
									int sp = word.indexOf(" ");
									String word2 = sp == -1 ? word : word.substring(0,sp);
									boolean found = false;
									// The first class contained in the label decides the match.
									// Output switches off when containsIgnoreCase reports the
									// label's first word among the colored entries.
									for (String ss : wcl) {
										if (ss == null || word.contains(ss) == false) {
											continue;
										}
										on = !containsIgnoreCase(colored3, word2);
										found = true; break;
									}
									boolean recto = false;
									// When nothing matched, extendedClasses is tried. If it is
									// null, any label is accepted. An accepted label sets recto
									// and forces output on.
									if (!found) {
										if (extendedClasses3 != null) {
											for (String ss:extendedClasses3) if (word.contains(ss)) {recto = true;break;}
										}
										else recto = true;
										if (recto) {found=true;on=true;}
									}
									if (!found) {
										System.out.println("lemma: " + sbTitle);
										System.out.println("not found wc: " + s3);
									}
									if (on) {
										// Between two consecutive headings, the rule picks a
										// horizontal line or just a line break.
										if (oldWord.length() > 0) {
											boolean rule;
											if (oldWord.startsWith(wordEntry) && lang.equals("en")) rule = true;
											else if (noEtyWci || lang.equals("de")) rule = recto;
											else rule = oldWord.startsWith(lowerWibo) || recto || word.startsWith(lowerWibo);
											if (rule) {
												sb2.append("<hr style='clear:both'>");
											} else
												sb2.append("<br/>");
										}
										// The silence element and the hidden div are recorded in
										// OpenTags, so they are closed at the next heading or at
										// the end.
										if ((prefix2 != null && word.startsWith(prefix2)) || word.startsWith(lowerWibo)) {
											sb2.append("<silence>");
											OpenTags.silenceOpen=true;
										}
										if (word.startsWith(lowerWibo) && noEtyWci) {
											sb2.append("<div style=\"display:none;\">");
											OpenTags.divOpen=true;
										}
										if (lang.equals("de") && recto == false) {
											sb2.append("<div class=head2>");sb2.append(s2);sb2.append(":</div>");
										}
										else {
											sb2.append("<span class=head>");sb2.append(s2);sb2.append("</span>");
										}
										if (i2b != -1) {
											String s4 = stripAccents(s3.substring(0,i2b)).toLowerCase();
											if (s4.startsWith(lowerWibo)) {
												// entryParts[1] is read only after countArgs reports
												// more than one argument.
												if (countArgs(s3) > 1) {
													sb2.append(" (<small>");
													sb2.append(entryParts[1]);
													sb2.append("</small>)");
												}
											} else if (prefix2 != null && s4.startsWith(prefix2) || s4.startsWith(wordEntry)) {
												sb2.append(": ");
												sb2.append(s3.substring(i2b+1));
											}
										}
										if (lang.equals("de") && recto) sb2.append("<br/>");
										if (on)
											oldWord = word;
										// Toggles are added only for a named dictionary and only
										// when no div is already open.
										if (dictName != null && OpenTags.divOpen == false) {
											if (oldWord.startsWith(lowerWibo) == false) {
												String sectionName;
												if (oldWord.equals(diminutive) && !lang.equals("de")) {
													sectionName = "loc" + locEty;
													sb2.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a>" + "<div id=\"%1$s\" class=\"expand\">", sectionName, dictName));
													OpenTags.divOpen = true;
													locEty++;
												} else if (oldWord.startsWith(wordEntry) && !hideRef && (lang.equals("en")||lang.equals("fr"))) {
													// sb2 is flushed first so that ds and
													// etyContentStart are real offsets in plainBuf. The
													// empty-section check depends on them.
													plainBuf.append(sb2);
													sb2.setLength(0);
													ds = plainBuf.length();
													sectionName = "ety" + locEty;
													plainBuf.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a>" + "<div id=\"%1$s\" class=\"expand\">", sectionName,dictName));
													etyContentStart = plainBuf.length();
													OpenTags.divOpen = true;
													locEty++;
												}
											} else {
												// The first lowerWibo heading gets no toggle. Later
												// ones get tra1, tra2, and so on.
												if (index > 0) {
													sb2.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a>" + "<div id=\"%1$s\" class=\"expand\">", "tra" + index, dictName));
													OpenTags.divOpen = true;
												}
												index++;
											}
										}
									}
								} catch (NumberFormatException e) {
									Log.e("WikiRenderer", "NumberFormatException in: " + s3);
								}
							}
						} else {
							// Each text line is wrapped in its own paragraph, because the
							// paragraph is closed at the per-line flush below.
							if (on) {
								if (paragraph==false) {
									sb2.append("<p>");
									paragraph=true;
								}
								sb2.append(s3);
							}
						}
					}
					// Quotes are converted before links, and convertLinks appends the finished
					// line to plainBuf.
					if (sb2.length() > 0) {
						applyQuotes(sb2,0);
						if (paragraph) {
							sb2.append("</p>");
							paragraph=false;
						}
						convertLinks(sb2, plainBuf);
						sb2.setLength(0);
					}
				}
			}
		}
		// Closes lists still open at the end of the input.
		for (listLevel=ols.length()-1; listLevel >= 0; listLevel--) {
			char c3 = ols.charAt(listLevel);
			switch (c3) {
			case '#':plainBuf.append("</li></ol>");break;
			case ':', '+':plainBuf.append("</dd></dl>");break;
			case '*':plainBuf.append("</li></ul>");break;
			case ';':plainBuf.append("</dt></dl>");break;
			}
		}
		ols.setLength(0);

		if (on) {
			// Applies the same near-empty etymology check to the last section.
			if (ds != -1 && plainBuf.length()<etyContentStart+120) {
				if (plainBuf.charAt(ds)=='<') plainBuf.delete(ds, etyContentStart);
				else System.out.println("formatWikiText, unexpected char found instead of < :" + sb2.charAt(ds-1));
				OpenTags.divOpen = false;
			} 
		}
		if (OpenTags.divOpen) {
			plainBuf.append("</div>");
			OpenTags.divOpen = false;
		}
		if (OpenTags.silenceOpen) {
			plainBuf.append("</silence>");
			OpenTags.silenceOpen = false;
		}
		// Removes the "<wbr>" placeholders that expandTemplates leaves for empty top-level
		// templates. It also collapses doubled italics and strips empty list items.
		replaceAll(plainBuf, "<wbr>","");
		replaceAll(plainBuf,"<i><i>","<i>");replaceAll(plainBuf, "</i></i>", "</i>");
		replaceAll(plainBuf, "<li></li>", "");replaceAll(plainBuf, "<li><li", "<li");
		if (boldBox) {
			replaceWholeWord(plainBuf, colored2[0], "<span class=boxed>" + colored2[0] + "</span>") ;
		}
		if (wikiToc != null) {
			// The table of contents is prepended only after all sections have been seen.
			plainBuf.insert(0, wikiToc.append("<hr>"));
		}
	} // formatWikiText()

	/**
	 * The search resumes after the inserted text, so a replacement that recreates s1 is not
	 * rescanned. For example, "<i><i><i>" becomes "<i><i>".
	 */
	private static void replaceAll(StringBuilder sb, String s1, String s2) {
		for (int lineStart=0; lineStart < sb.length();) {
			int k = sb.indexOf(s1, lineStart);
			if (k == -1) break;
			sb.replace(k, k+s1.length(), s2);
			lineStart = k + s2.length();
		}
	}

	/**
	 * Replaces s1 only outside tags. A match counts as outside when no '<' precedes it, or when
	 * the last '>' comes after the last '<'. The character right after the match must also not be
	 * a letter.
	 */
	private static void replaceWholeWord(StringBuilder sb, String s1, String s2) {
		for (int lineStart=0; lineStart < sb.length();) {
			int k = sb.indexOf(s1, lineStart);
			if (k == -1) break;
			int k2 = k+s1.length();
			final int i2 = sb.lastIndexOf("<",k);
			final int i3 = sb.lastIndexOf(">",k);
			if (i2 == -1 || (i3 != -1 && i2 < i3)) {
				if (k2 == sb.length() || !Character.isLetter(sb.charAt(k2))) {
					sb.replace(k, k+s1.length(), s2);
					k2 = k + s2.length();
				}
			}
			lineStart = k2;
		}
	}

	/**
	 * Replaces templates in s2 in place, innermost first. When a "{{" appears before the closing
	 * "}}", the call recurses at the inner one. The loop then re-finds the outer template at pos,
	 * now with its inner part expanded.
	 */
	public static void expandTemplates(int level, StringBuilder s, StringBuilder s2, int pos, HashMap<String,String> templates,
									   String lang, String dictName, HashMap<String,Integer> references, boolean hideRef, Function<String, String> manager) {
		for (;pos < s2.length();) {
			int k = s2.indexOf("{{", pos);
			if (k == -1) break;
			int k2 = s2.indexOf("<math",pos);
			// skip <math> blocks; an unclosed one is not skipped
			if (k2 != -1 && k2<k) {
				pos = s2.indexOf("</math>", k2);
				if (pos != -1) {
					pos+=7;
					continue;
				}
			}
			pos = k;
			// With no closing "}}", the rest is left as it is.
			k2 = s2.indexOf("}}",pos+2);
			if (k2 == -1)
				break;
			else {
				int k3 = s2.indexOf("{{",pos+2);
				if (k3 != -1 && k3<k2) {
					expandTemplates(level+1, s,s2,k3,templates,lang,dictName, references, hideRef, manager);
				} else {
					String tmpl;
					// The templates map is keyed by the full "{{...}}" text.
					if (templates.size()>0) {
						tmpl = templates.get(s2.substring(pos, k2+2));
					} else tmpl = null;
					if (tmpl == null) {
						// When formatTemplate yields nothing and a manager is given, the manager's
						// text replaces the template and is skipped without being expanded again.
						tmpl = TemplateFormatter.formatTemplate(s, s2.substring(pos+2, k2), lang, dictName, references, hideRef);
						if (manager != null && (tmpl == null || tmpl.length()==0)) {
							String s3 = manager.apply(s2.substring(pos, k2+2));
							s2.replace(pos, k2+2, s3);
							pos = pos + s3.length();
							continue;
						}							
						else if (tmpl == null) tmpl = "";
						// An empty result at the top level becomes "<wbr>", which formatWikiText
						// later removes.
						if (level==0 && tmpl.length() == 0) {
							tmpl = "<wbr>";
						}
					}
					// pos moves past the replacement, so expanded text is never expanded again.
					s2.replace(pos, k2+2, tmpl);
					pos = pos + tmpl.length();
				}
			}
		}
	}


	/**
	 * Copies line into sb and rewrites its links. oPos marks the start of the text not yet copied,
	 * and text between links is appended unchanged.
	 */
	private static void convertLinks(StringBuilder line, StringBuilder sb) {
		int ll = line.length();
		int k = 0, oPos = 0, i2, offset2;
		while (k < ll) {
			i2 = line.indexOf("[", k);
			if (i2 == -1) break;
			offset2 = line.indexOf("[[", i2);
			// A single '[' is treated as an external link when it starts with "http" and has a
			// space before ']'. Only the label is kept, so "[http… label]" gives "label".
			if (offset2 == -1 || offset2 > i2) {
				if (i2+6< ll) {
					String s2 = line.substring(i2+1,i2+5).toLowerCase();
					int i3 = line.indexOf(" ", i2+2);
					int i4 = line.indexOf("]", i2+2);
					// external link: keep only its label
					if (i3 != -1 && i4 != -1 && i3 < i4-1 && s2.startsWith("http")) {
						sb.append(line,oPos,i2);
						sb.append(line,i3+1,i4);
						k = i4+1;
						oPos = k;
					}
					else k=i2+1;
				} else k=i2+1;
			} else {
				offset2 = line.indexOf("]]", offset2+2);
				if (offset2 != -1) {
					int i6;
					// use the innermost [[ before the closing ]]
					while (true) {
						i6 = line.indexOf("[[", i2+2);
						if (i6 == -1 || i6 >= offset2) break;
						i2 = i6;
					} 
					int i5 = line.indexOf("|", i2+2);
					// A piped link [[target|label]] becomes a "wi:" link to target showing label.
					// The target is not URL-encoded here.
					if (i5 != -1 && i5 < offset2) {
						sb.append(line,oPos,i2);
						sb.append("<a href=\"");sb.append("wi:");
						sb.append(line,i2+2,i5);
						sb.append("\">");
						sb.append(line,i5+1,offset2);
						sb.append("</a>");
					} else {
						int i3 = line.indexOf(":",i2+3);
						String s2;
						if (i3 != -1 && i3 < offset2 && (i6 == -1 || i6 > offset2) && line.charAt(i2+2)==':') {
							s2 = line.substring(i3+1,offset2);
							sb.append(line,oPos,i2);
							sb.append("<a href=\"");sb.append("wikt://");sb.append(line,i2+3,i3);sb.append("/");sb.append(s2);sb.append("\">");
							sb.append(s2);
							sb.append("</a>");
						} else {
							// A link with a single ':' falls through to the plain link below with
							// its prefix kept.
							int i4 = line.indexOf(":",i2+3);
							int i7 = -1;
							if (i4 != -1 && i4 < offset2 && (i6 == -1 || i6 > offset2))
								i7 = line.indexOf(":", i4+1);
							if (i7 != -1 && i7 < offset2) {
								// link with two prefixes is dropped
								sb.append(line,oPos,i2);
							} else {
								// Any fragment after '#' is dropped from both the target and the
								// shown text. The target is URL-encoded, so "[[chat#French]]"
								// links "wi:chat" and shows "chat".
								s2 = line.substring(i2+2,offset2);
								int i8 = s2.indexOf('#');
								if (i8 != -1)
									s2 = s2.substring(0,i8);
								sb.append(line,oPos,i2);
								sb.append("<a href=\"");sb.append("wi:");
								try {
									sb.append(URLEncoder.encode(s2, "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									sb.append(s2);
								}
								sb.append("\">");
								sb.append(s2);
								sb.append("</a>");
							}
						}
					}
					// Scanning resumes after "]]". An unclosed "[[" only advances past its '['.
					k = offset2+2;
					oPos = k;
				} else {
					k=i2+1;
				}
			}
		}
		if (oPos<ll)
			sb.append(line,oPos,ll);
	} // convertLinks()

	/**
	 * itt2 and bb2 hold the offset just after the open "<i>" or "<b>", or -1 when none is open.
	 * Both tags are three characters long, which is why k-3 reaches back to a tag's start.
	 */
	private static void applyQuotes(StringBuilder sb, int lineStart) {

		int itt2=-1, bb2=-1;
		for (;lineStart < sb.length();) {
			int k = sb.indexOf("''", lineStart);
			if (k == -1) break;
			boolean ital2 = true, bold2 = false;
			// Two quotes mean italic, three mean bold, and five mean both.
			if (k+2 < sb.length() && sb.charAt(k+2)=='\'')  {
				bold2=true;
				// three quotes are bold, five are bold and italic
				if (k+4 >= sb.length() || sb.charAt(k+3)!='\'' || sb.charAt(k+4)!='\'')
					ital2 = false;
			}
			int i2,i5;
			// end?
			if (bold2) {
				// Bold closed right after it opened: the "<b>" and the three quotes are both
				// deleted.
				if (bb2==k) {
					sb.replace(k-3, k+3, "");
					k = k-3;
					bb2 = -1;
					bold2 = false;
				} else if (bb2 != -1) {
					sb.replace(k, k+3, "</b>");
					k = k + 4;
					bb2 = -1;
					bold2 = false;
				}
			}
			if (ital2) {
				// Italic closed right after it opened: the "<i>" and the two quotes are deleted.
				if (itt2 == k) {
					sb.replace(k-3, k+2, "");
					k = k -3;
					itt2 = -1;
				} else if (itt2 == -1) {
					sb.replace(k,k+2,"<i>");
					k+=3;
					itt2 = k;
				} else if (bb2 != -1 && bb2 >= itt2) {
					if (bb2 == itt2+3) {
						// b and i shift
						i5 = bb2-2;
						i2 = i5+1;
						sb.replace(i5, i2, "i");
						i5=itt2-2;
						i2=itt2-1;
						sb.replace(i5,i2,"b");
						sb.replace(k,k+2,"</i>");
						k = k + 4;
						itt2 = -1;
					} else {
						// italic shift
						sb.replace(bb2-3,bb2,"'</i>");
						k = k+2;
						sb.replace(k,k+2,"<i>");
						k = k + 3;
						itt2 = k;
						bb2 = -1;
						bold2 = false;
					}
				} 
				else {
					sb.replace(k,k+2,"</i>");
					k = k + 4;
					itt2 = -1;
				}
			}
			// start?
			if (bold2) {
				// Opens bold. bb2 points just after the "<b>".
				k = k + 3;
				sb.replace(k-3,k,"<b>");
				bb2 = k;
			}
			lineStart = k;
		}
		if (bb2 != -1 && itt2 != -1 && bb2 != itt2 + 3) {
			if (bb2 < itt2) {
				int i5 = bb2 -3;
				int i6 = itt2 -3;
				sb.replace(i5, bb2, "'<i>");
				sb.replace(i6, itt2, "</i>");
			} else {
				int i6 = bb2 -3;
				sb.replace(i6, bb2, "'</i>");						
			}
		} else {
			// A tag opened at the very end of the line has nothing after it and is removed. For
			// example, "text'''" becomes "text<b>" and is then cut back to "text". Any other tag
			// still open is closed at the end.
			if (bb2 == sb.length()) {
				bb2 = bb2-3;
				sb.setLength(bb2);
				bb2 = -1;
			} 
			else if (itt2 == sb.length()) {
				itt2 = itt2-3;
				sb.setLength(itt2);
				itt2 = -1;
			}
			if (bb2 != -1) {
				sb.append("</b>");
			}
			if (itt2 != -1) {
				sb.append("</i>");
			}
		}
	} // applyQuotes()

	/**
	 * Records whether a hidden or toggle div and a silence element are open in the output. These
	 * static flags are shared across calls and are cleared whenever the closing tag is written.
	 */
	private static class OpenTags {
		static boolean silenceOpen;
		static boolean divOpen;		
	}
}
