/*
 * Compiles an emoji mail text into a browser bundle: `index.js` and `content.html` are written
 * through an `EmojiContentWriter`, and resources named by `##copy` are copied alongside them.
 * `run` first builds three strings. The body is HTML made from the source text, in which `<name>`
 * tags become emoji divs or `tag.txt` entries and alignment texts are wrapped in divs. The meta is
 * an object literal with emoji ids, types and image sizes, and the allowtags is a tag whitelist.
 * It then feeds these strings as `##key` parameters into line-based templates, which `compLine`
 * expands recursively with `##for`, `##import`, `##copy` and `##end` directives. Emoji assets come
 * either from directories under `baseDir` or from an in-memory `EmojiData`; every asset lookup
 * branches on whether `emoji` is null.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.brinenia.animeemoji.htemojic.TemplateNode.NodeType;

public class EmojiCompiler {

	/**
	 * Turned by `makeAllowTags` into a JavaScript object literal such as
	 * `{HTML:true,HEAD:true,...}` and substituted for `##allowtags`.
	 */
	static final String[] ALLOW_HTML_TAGS = new String[] {
		"HTML", "HEAD", "META", "SCRIPT", "STYLE", "BODY", "DIV", "BR",
		"HR", "MARQUEE", "H1", "H2", "H3", "H4", "H5", "H6", "BR", "IMG",
		 "BLINK", "FONT"
	};

	// logging is disabled
	private void log(String message) {
	}

	/**
	 * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled;
	 * for example `a"b\c` becomes `a\"b\\c`, ready to sit inside a double-quoted JavaScript
	 * string.
	 */
	private static String escapeJs(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Set once by `run` before any template is compiled, then passed to every template as the
	 * `##body`, `##meta` and `##allowtags` parameters.
	 */
	private String body;
	private String meta;
	private String allowtags;
	/**
	 * Number of emoji tags found by `makeBody`; `emojiIds` holds keys 0 to this count minus one.
	 */
	private int emojiIdCount = 0;
	/**
	 * Maps the position of an emoji tag in the source to its unique id, for example 0 to `cat1`
	 * and 1 to `cat2`.
	 */
	private Hashtable<Integer, String> emojiIds = new Hashtable<Integer, String>();
	/**
	 * Maps each emoji id to its type, which is also the name of its asset directory or
	 * `EmojiFolder` key.
	 */
	private Hashtable<String, String> emojiTypes = new Hashtable<String, String>();
	
	/**
	 * Filled by `makeBody` for each emoji id whose type has alignment texts in the body; the
	 * `##for alignmentDom` and `##for alignment` directives read it.
	 */
	Hashtable<String, EmojiAlignment[]> emojiAlignments = new Hashtable<String, EmojiAlignment[]>();
	
	/**
	 * Resource names collected from `##copy` lines while the templates compile; a `##copy` inside
	 * a repeated block is added once per pass.
	 */
	private ArrayList<String> copyFiles = new ArrayList<String>();
	
	private EmojiFile srcFile;
	private EmojiContentWriter destination;
	/**
	 * Null in file mode; when set, all assets are read from this data instead of from `baseDir`.
	 */
	private EmojiData emoji;
	private boolean forDebug;
	private ResourceReader context;
	/**
	 * Concatenated directly with emoji directory names and `tag.txt`, so it must end with a
	 * separator or be empty.
	 */
	private String baseDir;
	private double adjust_zoom;
	private int adjust_offset;
	private double rawZooming;
	private float margin;
	private int adjust_minHeight;

	public EmojiCompiler(ResourceReader reader, String baseDirName, String srcFileName, 
			String dstDirName,
			double zooming, double AdjustZoom, int AdjustOffset, int AdjustMinHeight, float cssmargin, boolean debug) {
		this(reader, baseDirName, srcFileName, new FileContentWriter(dstDirName), zooming, AdjustZoom, AdjustOffset, AdjustMinHeight, cssmargin, debug);
	}

	/**
	 * File-mode constructor: deletes any `index.js` and `index.html` in the base directory, not in
	 * the destination, before anything is compiled.
	 */
	public EmojiCompiler(ResourceReader reader, String baseDirName, String srcFileName, EmojiContentWriter dst,
			double zooming, double AdjustZoom, int AdjustOffset, int AdjustMinHeight, float cssmargin, boolean debug) {
		context = reader;
		baseDir = baseDirName;
		File jsfile = new File(baseDirName + File.separator + "index.js");
		File htmfile = new File(baseDirName + File.separator + "index.html");
		if (jsfile.exists()) {
			jsfile.delete();
		}
		if (htmfile.exists()) {
			htmfile.delete();
		}
		this.srcFile = new EmojiFile(new File(srcFileName));
		this.destination = dst;
		this.emoji = null;
		this.forDebug = debug;
		this.adjust_zoom = AdjustZoom;
		this.adjust_offset = AdjustOffset;
		rawZooming = 0;
		rawZooming = zooming;
		margin = cssmargin;
		adjust_minHeight = AdjustMinHeight;
	}
	/**
	 * Data-mode constructor: `baseDir` stays null, which is harmless because every path built from
	 * it sits in an `emoji == null` branch.
	 */
	public EmojiCompiler(ResourceReader reader, EmojiData data, EmojiContentWriter dst,
			double zooming, double AdjustZoom, int AdjustOffset, int AdjustMinHeight, float cssmargin, boolean debug) {
		context = reader;
		baseDir = null;
		this.srcFile = new EmojiFile("[data]", data.getEmojiText());
		this.destination = dst;
		this.emoji = data;
		this.forDebug = debug;
		this.adjust_zoom = AdjustZoom;
		this.adjust_offset = AdjustOffset;
		rawZooming = 0;
		rawZooming = zooming;
		margin = cssmargin;
		adjust_minHeight = AdjustMinHeight;
	}

	/**
	 * The order matters: `makeBody` fills the emoji ids, types and alignments that `makeMeta` and
	 * the template directives read, and `copyFiles` is only complete after both templates are
	 * compiled.
	 */
	public void run() throws EmojiCompileException {
		if (!srcFile.exists()) {
			throw new EmojiCompileException("src not found.");
		}

		body = makeBody();
		meta = makeMeta();
		allowtags = makeAllowTags();

		if (forDebug) {
			compileTemplate("template.debug",      "index.js");
			compileTemplate("template.html.debug", "content.html");
		} else {
			compileTemplate("template.release",      "index.js");
			compileTemplate("template.html.release", "content.html");
		}
		// Each collected resource is copied to the destination under its own name.
		for (String file : copyFiles) {
			EmojiUtil.copyResource(this, file, destination, file);
		}
		log("Finish.");
	}

	/**
	 * Writes one template resource to `dstFileName` as UTF-8 with the shared base parameters; the
	 * per-emoji and per-frame parameters are added to copies of this map by `compLine`.
	 */
	private void compileTemplate(String resName, String dstFileName) throws EmojiCompileException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fontSize", new Integer(getFontSizeInt()).toString());
		params.put("body", body);
		params.put("meta", meta);
		params.put("allowtags", allowtags);
		params.put("zoom", new Double(getFontZoom()).toString());
		params.put("adjust_zoom", String.valueOf(adjust_zoom));
		params.put("adjust_offset", String.valueOf(adjust_offset));
		params.put("cssmargin", String.valueOf(margin));
		params.put("adjust_minHeight", String.valueOf(adjust_minHeight));

		ArrayList<String> lines = EmojiUtil.readResource2Array(this, resName);

		OutputStream os = null;
		BufferedWriter out = null;
		try {
			os = destination.openStream(dstFileName);
			out = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			String[] template = new String[lines.size()];
			template = lines.toArray(template);
			// Each `compLine` call returns the next index to process; a top-level `##end` returns
			// `Integer.MAX_VALUE`, which ends the file early.
			for (int i = 0; i < template.length; i = compLine(template, i, out, params));
			// `compLine` flushes the writer after each output line, so all bytes have reached `os`
			// before the writer is told the file is finished.
			destination.finishOneFile(os);
		} catch(IOException ex) {
			throw new EmojiCompileException(ex.getMessage());
		} finally {
			if (os != null) {
				try { os.close(); } catch (IOException ignored) {}
			}
			if (out != null) {
				try { out.close(); } catch (IOException ignored) {}
			}
		}
	}

	/**
	 * Processes the line at `index` and returns the index to continue from. Each block directive
	 * compiles the lines after it by recursion until a nested call hits `##end` and returns
	 * `Integer.MAX_VALUE`, so `result` ends on the `##end` line and `result + 1` resumes just
	 * after it. A nested block returns past its own `##end`, so the outer loop skips it. A block
	 * without `##end` runs to the end of the template.
	 */
	private int compLine(String[] template, int index, BufferedWriter out, Map<String, String> params)
		throws IOException, EmojiCompileException {
		String line = template[index];
		String tline = line.trim();
		if (tline.startsWith("##")) {
			// Repeats the block once per emoji tag, in source order, with that emoji's id,
			// directory, size and frame count added to the parameters.
			if (tline.startsWith("##for emoji")) {
				int result = index;
				// With no emoji, the block is still compiled into a discarding stream only to find
				// where it ends; side effects such as `##copy` still happen.
				if (emojiIdCount == 0) {
					StubOutputStream b = new StubOutputStream();
					BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
					for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
						result = p;
					}
					b.close();
					o.close();
				}
				for (int j = 0; j < emojiIdCount; j++) {
					String emojiId  = getEmojiIdFromIndex(j);
					String emojiDir = emojiTypes.get(emojiId);
					int numFrame    = getFramesInEmoji(emojiDir);
					
					EmojiFile src;
					if (emoji == null) {
						src = new EmojiFile(new File(baseDir + emojiDir + File.separator + "main.gif"));
					} else {
						EmojiFolder folder = emoji.getEmoji().get(emojiDir);
						if (folder == null) {
							throw new EmojiCompileException("emoji not found.");
						}
						src = new EmojiFile("main.gif", folder.getMainGif());
					}
					if (!src.exists()) {
						throw new EmojiCompileException("main.gif not found.");
					}
					// Image size of `main.gif`; when it cannot be read, width and height fall back
					// to the font size of 20.
					int[] size = EmojiUtil.readImageSize(src);
					int fsx    = getFontSizeInt();
					int fsy    = getFontSizeInt();
					if (size != null && size.length == 2) {
						fsx = size[0];
						fsy = size[1];
					}
					HashMap<String, String> newParam = new HashMap<String, String>();
					newParam.putAll(params);
					newParam.put("emojiId"    , emojiId);
					newParam.put("emojiDir"   , emojiDir);
					newParam.put("emojiWidth" , new Integer(fsx).toString());
					newParam.put("emojiHeight", new Integer(fsy).toString());
					newParam.put("numFrame"   , new Integer(numFrame).toString());
					// Every pass recompiles the same lines, so `result` ends on the same `##end`
					// each time.
					for (int p = index + 1; p < template.length; p = compLine(template, p, out, newParam)) {
						result = p;
					}
				}
				return result + 1;

			} else if (tline.startsWith("##for frame")) {
				// The text after `##for frame` names the JavaScript array that receives one
				// function per frame.
				String frames = tline.substring(11).trim();
				int result = index;
				String emojiId = params.get("emojiId");
				if (emojiId != null) {
					String emojiDir = emojiTypes.get(emojiId);
					int numFrame    = getFramesInEmoji(emojiDir);
					
					EmojiFile [] children;
					if (emoji == null) {
						File dir = new File(baseDir + emojiDir);
						if (!dir.exists() || !dir.isDirectory()) {
							throw new EmojiCompileException("emoji not found");
						}
						File[] cld = dir.listFiles();
						children = new EmojiFile[cld.length];
						for (int fi=0;fi<cld.length;fi++)
						children[fi] = new EmojiFile(cld[fi]);
					} else {
						ArrayList<EmojiFile> c = new ArrayList<EmojiFile>();
						EmojiFolder folder = emoji.getEmoji().get(emojiDir);
						if (folder == null) {
							throw new EmojiCompileException("emoji not found");
						}
						Hashtable<String, byte[]> emojiTable = folder.getScript();
						for (String key : emojiTable.keySet()) {
							c.add(new EmojiFile(key, emojiTable.get(key)));
						}
						emojiTable = folder.getExtra();
						for (String key : emojiTable.keySet()) {
							c.add(new EmojiFile(key, emojiTable.get(key)));
						}
						children = new EmojiFile[c.size()];
						children = c.toArray(children);
					}
					
					// Marks frames that have a script; it has `numFrame + 1` slots so that a
					// clamped `end` equal to `numFrame` is still in range.
					boolean[] createframes = new boolean[numFrame + 1];
					Arrays.fill(createframes, false);
					for(int ci=0;ci<children.length;ci++) {
						String fn = children[ci].getName();
						if (fn.startsWith(".")) continue;
						// Only `frameN.js` or `frameA-B.js` files count; names starting with a
						// dot, names without an extension and other extensions are skipped.
						int idx = fn.lastIndexOf('.');
						if (idx < 0 || idx >= fn.length() - 1) continue;
						String face = fn.substring(0, idx);
						String ext  = fn.substring(idx + 1).toLowerCase();
						if ("js".equals(ext) && face.startsWith("frame")) {
							int start;
							int end;
							String strframe = face.substring("frame".length());
							// A dash past the first character marks a range, so `frame2-3` gives
							// start 2 and end 3, while `frame5` gives start and end 5.
							if (strframe.indexOf('-') > 0) {
								String[] f = strframe.split("-");
								start = Integer.parseInt(f[0]);
								end   = Integer.parseInt(f[1]);
							} else {
								end   = Integer.parseInt(strframe);
								start = end;
							}
							
							// In release builds the script is wrapped in a random number of nested
							// braces, from 1 to 25, since `floor(random*25+1)` lies in that range;
							// debug builds always use one pair.
							if (end >= 0 && start >= 0 && end >= start) {
								int rsec;
								if (forDebug) {
									rsec = 1;
								} else {
									rsec = (int)Math.floor( Math.random() * 25 + 1 );
								}
								StringBuilder rsecFBuilder = new StringBuilder();
								StringBuilder rsecEBuilder = new StringBuilder();
								for(int q=0;q < rsec;q ++) {
									rsecFBuilder.append("{");
									rsecEBuilder.append("}");
								}
								// The block body receives the wrapped script as `##script` after
								// `frames[start] = ` has been written, so the block completes that
								// assignment.
								String strscript = "function () " + rsecFBuilder.toString() + "\n"
											+ EmojiUtil.readFile(children[ci]) + "\n\n"
											+ rsecEBuilder.toString();
								out.write(frames +"[" + start + "] = \n");
								HashMap<String, String> newParam = new HashMap<String, String>();
								newParam.putAll(params);
								newParam.put("script", strscript);
								for (int p = index + 1; p < template.length; p = compLine(template, p, out, newParam)) {
									result = p;
								}
								// A range end past the frame count is clamped before the
								// JavaScript loop that reuses `frames[start]` for the rest of the
								// range.
								if (end > numFrame) {
									end = numFrame;
								}
								if (end > start) {
									out.write("for(var p="+(start + 1)+";p<="+end+";p++)" + frames + "[p] = "
											+ frames + "[" + start + "];\n");
								}
								for(int p = start; p <= end; p++) {
									createframes[p] = true;
								}
							}
						}
					}
					
					// Frames from 0 to `numFrame - 1` without a script are nulled in JavaScript;
					// for example, with 4 frames and scripts `frame0.js` and `frame2-3.js`, only
					// frame 1 is missing and `var nframe=[1];` is written. The `length > 1` check
					// skips output when nothing is missing.
					StringBuilder b = new StringBuilder();
					for(int f=0;f < numFrame; f++) {
						if (!createframes[f]) {
							b.append(",");
							b.append(f);
						}
					}
					if (b.length() > 1) {
						String list = b.toString().substring(1);
						out.write("var nframe=[" + list + "];\n");
						out.write("for(var f in nframe){\n");
						out.write(frames + "[nframe[f]] = null;\n}\n");
					}
				} else {
					// Outside a `##for emoji` block there is no `emojiId`, so the block is
					// consumed without output.
					StubOutputStream b = new StubOutputStream();
					BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
					for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
						result = p;
					}
					b.close();
					o.close();
				}
				out.flush();
				return result + 1;

			} else if (tline.startsWith("##for alignmentDom")) {
				// This branch must be tested before `##for alignment`, since that prefix also
				// matches here; the 18 skipped characters are exactly `##for alignmentDom`.
				String alignDom = tline.substring(18).trim();
				
				int result = index;
				String emojiId = params.get("emojiId");
				if (emojiId != null) {
					if (emojiAlignments.containsKey(emojiId)) {
						EmojiAlignment[] aliens = emojiAlignments.get(emojiId);
						// Writes `dom.<id>.alignment = {}` and one `document.getElementById`
						// lookup per alignment div, for example `_META.cat1.alignment.alignment1 =
						// document.getElementById('alignment1');`, so the later `##for alignment`
						// expressions can read those elements.
						out.write(alignDom + "." + emojiId + ".alignment = {};\n");
						for (int ai=0;ai<aliens.length;ai++) {
							for (int j=0;j<aliens[ai].divId.size();j++) {
								out.write(alignDom + "." + emojiId + ".alignment." + aliens[ai].divId.get(j) + " = "
										+ "document.getElementById('" + aliens[ai].divId.get(j) + "');\n");
							}
						}
						for (int p = index + 1; p < template.length; p = compLine(template, p, out, params)) {
							result = p;
						}
					} else {
						// An emoji with no alignment texts, or a block outside an emoji loop,
						// produces no output but is still consumed up to its `##end`.
						StubOutputStream b = new StubOutputStream();
						BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
						for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
							result = p;
						}
						b.close();
						o.close();
					}
				} else {
					StubOutputStream b = new StubOutputStream();
					BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
					for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
						result = p;
					}
					b.close();
					o.close();
				}
				out.flush();
				return result + 1;

			} else if (tline.startsWith("##for alignment")) {
				// Builds the `##params` value: an object keyed by alignment tag whose arrays hold,
				// per div, JavaScript expressions for the div's centre (offset plus half the
				// size), its width and height, and its quoted text.
				String alignDom = tline.substring(15).trim();
				
				int result = index;
				String emojiId = params.get("emojiId");
				if (emojiId != null) {
					
					if (emojiAlignments.containsKey(emojiId)) {
						EmojiAlignment[] aliens = emojiAlignments.get(emojiId);
						StringBuilder paramBuilder = new StringBuilder();
						paramBuilder.append("{");
						for (int ai=0;ai<aliens.length;ai++) {
							paramBuilder.append("\"" + escapeJs(aliens[ai].tag) + "\":");
							boolean fast = true;
							paramBuilder.append("[");
							for (int j=0;j<aliens[ai].divId.size();j++) {
								if (!fast) paramBuilder.append(",");
								fast = false;
								String divDom = alignDom + "." + emojiId + ".alignment." + aliens[ai].divId.get(j);
								paramBuilder.append("{");
								// These are written as expressions, not numbers, so they are
								// measured in the browser when the generated script runs.
								paramBuilder.append("\"x\":"+ divDom +".offsetLeft+"+ divDom + ".offsetWidth/2,");
								paramBuilder.append("\"y\":"+ divDom +".offsetTop+"+ divDom + ".offsetHeight/2,");
								paramBuilder.append("\"width\":"+ divDom + ".offsetWidth,");
								paramBuilder.append("\"height\":"+ divDom + ".offsetHeight,");
								paramBuilder.append("\"text\":\"" + escapeJs(aliens[ai].text) + "\"");
								paramBuilder.append("}");
							}
							paramBuilder.append("]");
							if (ai < aliens.length - 1) {
								paramBuilder.append(",");
							}
						}
						paramBuilder.append("}");
						HashMap<String, String> newParam = new HashMap<String, String>();
						newParam.putAll(params);
						newParam.put("params", paramBuilder.toString());
						// The block body is emitted once per emoji with `##params` added; the
						// other parameters are unchanged.
						for (int p = index + 1; p < template.length; p = compLine(template, p, out, newParam)) {
							result = p;
						}
					} else {
						StubOutputStream b = new StubOutputStream();
						BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
						for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
							result = p;
						}
						b.close();
						o.close();
					}
				} else {
					StubOutputStream b = new StubOutputStream();
					BufferedWriter o = new BufferedWriter(new OutputStreamWriter(b));
					for (int p = index + 1; p < template.length; p = compLine(template, p, o, params)) {
						result = p;
					}
					b.close();
					o.close();
				}
				out.flush();
				return result + 1;
				
			} else if (tline.startsWith("##import")) {
				// The imported resource is compiled inline with the current writer and parameters;
				// an `##end` inside it stops only the import, and processing then continues at the
				// next line here.
				String resName = tline.substring(8).trim();
				ArrayList<String> lines = EmojiUtil.readResource2Array(this, resName);
				String[] importtemplate = new String[lines.size()];
				importtemplate = lines.toArray(importtemplate);
				for (int k = 0; k < importtemplate.length; k = compLine(importtemplate, k, out, params));
				return index + 1;
				
			} else if (tline.startsWith("##copy")) {
				// Only records the name; the copy happens in `run` after both templates are done.
				String file = tline.substring(6).trim();
				copyFiles.add(file);
				return index + 1;
				
			} else if (tline.startsWith("##end")) {
				// Makes the enclosing compile loop stop, and signals the end of a block to its
				// directive.
				return Integer.MAX_VALUE;
			}
			// any other "##" line is written out with its parameters substituted
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Replacement follows `HashMap` order, which is unspecified, so no placeholder
				// name may be a prefix of another.
				String key = "##" + e.getKey();
				String val = e.getValue();
				if (line.contains(key)) line = line.replace(key, val);
			}
			out.write(line);
			out.flush();
			return index + 1;
		} else {
			// Plain lines are written as they are unless they contain `##`, in which case
			// placeholders are substituted first.
			if (line.contains("##")) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					String key = "##" + e.getKey();
					String val = e.getValue();
					if (line.contains(key)) line = line.replace(key, val);
				}
			}
			out.write(line);
			out.flush();
			return index + 1;
		}
	}

	/**
	 * Splits the source text at each `<word>` tag into string, tag and emoji nodes. It then wraps
	 * every occurrence of an alignment text in the string nodes with divs, and records which emoji
	 * ids those divs belong to. The ids, types and counters are reset first, so a repeated call
	 * rebuilds them.
	 */
	private String makeBody() throws EmojiCompileException {
		ArrayList<TemplateNode> nodes = new ArrayList<TemplateNode>();
		EmojiFile tagSrc;
		if (emoji == null) {
			tagSrc = new EmojiFile(new File(baseDir + "tag.txt"));
		} else {
			tagSrc = new EmojiFile("tag.txt", emoji.getExtra().get("tag.txt"));
		}
		ArrayList<String> tagList = null;
		if (tagSrc.exists()) {
			tagList = EmojiUtil.readFile2Array(tagSrc);
		}
		String mailTemplate = EmojiUtil.readFile(srcFile);
		// `\w*` also matches `<>`. The pattern has no groups, so the inner loop below runs once
		// per match, with j being 0.
		Pattern p = Pattern.compile("<\\w*>");
		Matcher m = p.matcher(mailTemplate);

		int before = 0;
		emojiIdCount = 0;
		emojiIds.clear();
		emojiTypes.clear();
		ArrayList<String> types = new ArrayList<String>();

		while (m.find()) {
			for (int j=0; j<=m.groupCount(); j++) {
				try {
					int start = m.start(j);
					int end   = m.end(j);
					String tag = mailTemplate.substring(start, end);
					String bef = mailTemplate.substring(before, start);
					String type = tag.substring(1, tag.length()-1);
	
					int tagIndex = 0;
					// An all-digit tag such as `<2>` is a 1-based index into `tag.txt`, here
					// `tagList.get(1)`.
					if (type.matches("\\d*")) {
						try { tagIndex = Integer.parseInt(type); }
						catch (NumberFormatException nfe) { }
					}
					// A numeric tag outside the list range, or any tag when there is no `tag.txt`,
					// is treated as an emoji type instead.
					if (tagList != null && tagIndex > 0 && tagIndex <= tagList.size()) {
						String t = tagList.get(tagIndex - 1);
						nodes.add(new TemplateNode(NodeType.StringNode, bef));
						nodes.add(new TemplateNode(NodeType.TagNode   , t));
						before = end;
	
					} else {
						// Each emoji occurrence gets its own id and div; the image path is
						// relative, as `<type>/main.gif`, and its `onload` handler sets `prepared`
						// on that id's entry in `_META.emoji`.
						String emojiId = createEmojiIdFromIndex(type, emojiIdCount);
						nodes.add(new TemplateNode(NodeType.StringNode   , bef));
						nodes.add(new TemplateNode(NodeType.HtmlEmojiNode, 
								"<div class='_emojiDiv' id='" + emojiId + "'>"
								+ "<img src='" + type + "/main.gif' class='_emojiDefault' border=0 "
								+ "onload='_META.emoji." + emojiId + ".prepared=true;' "
								+ "onerror=\"console.warn('EmojiRunningError: main.gif');\">"
								+ "</div>"));
						before = end;

						emojiIdCount++;
						emojiTypes.put(emojiId, type);
	
						if (!types.contains(type)) {
							types.add(type);
						}
					}
				} catch (IndexOutOfBoundsException e) {
					throw new EmojiCompileException(e.getMessage());
				}
			}
		}
		try {
			// Text after the last tag, or the whole text when there are no tags, becomes the final
			// string node.
			String last = mailTemplate.substring(before,mailTemplate.length());
			nodes.add(new TemplateNode(NodeType.StringNode, last));
		} catch (IndexOutOfBoundsException e) {
			throw new EmojiCompileException(e.getMessage());
		}
		
		// Maps each alignment text to every (emoji type, tag) pair that declared it, gathered from
		// each used type's `alignment.txt`.
		Hashtable<String, TemplateAlignment[]> aligns = new Hashtable<String, TemplateAlignment[]>();
		for (String dir : types) {
			EmojiFile alignFile;
			if (emoji == null) {
				File src = new File(baseDir + dir);
				if (!src.exists() || !src.isDirectory()) {
					throw new EmojiCompileException("emoji not found");
				}
				alignFile = new EmojiFile(new File(src.getAbsolutePath() + File.separator + "alignment.txt"));
			} else {
				EmojiFolder folder = emoji.getEmoji().get(dir);
				if (folder == null) {
					throw new EmojiCompileException("emoji not found");
				}
				alignFile = new EmojiFile("alignment.txt", folder.getExtra().get("alignment.txt"));
			}
			if (alignFile.exists()) {
				for(String line: EmojiUtil.readFile2Array(alignFile)) {
					// Lines take the form `tag:text`; lines without a colon, with an empty tag
					// before it, or with empty text after it are skipped.
					int fpos = line.indexOf(':');
					if (fpos <= 0) continue;
					final String tag = line.substring(0, fpos).trim();
					final String ali = line.substring(fpos + 1).trim();
					if (ali.length() == 0) continue;
					TemplateAlignment t = new TemplateAlignment(dir, tag);
					
					// A text declared by several types or tags grows its array by one element per
					// declaration.
					if (!aligns.containsKey(ali)) {
						aligns.put(ali, new TemplateAlignment[] { t });
					} else {
						TemplateAlignment[] tags = aligns.get(ali);
						aligns.remove(ali);
						if (tags != null && tags.length > 0) {
							TemplateAlignment[] nt = new TemplateAlignment[tags.length + 1];
							System.arraycopy(tags, 0, nt, 0, tags.length);
							nt[tags.length] = t;
							aligns.put(ali, nt);
						} else {
							aligns.put(ali, new TemplateAlignment[] { t });
						}
					}
				}
			}
		}
		// Numbers alignment divs across the whole body, so `alignment1`, `alignment2` and so on
		// are unique ids.
		int aliSerial = 1;
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).type == NodeType.StringNode) {
				String line = nodes.get(i).node;
				StringBuilder lineBuilder = new StringBuilder();
				int pos = 0;
				while (pos < line.length()) {
					boolean replaced = false;
					// Scans the string one character at a time; where an alignment text starts, it
					// is wrapped in one nested div per declaring pair and the scan jumps past it.
					for (String ali : aligns.keySet()) {
						if (line.substring(pos).startsWith(ali)) {
							TemplateAlignment[] align = aligns.get(ali);
							StringBuilder devbeforeBuilder = new StringBuilder();
							StringBuilder devafterBuilder = new StringBuilder();
							for (int j=0;j<align.length;j++) {
								String tag    = align[j].tag;
								
								String emojiType = align[j].emoji;
								String divId  = "alignment" + aliSerial;
								aliSerial++;

								devbeforeBuilder.append("<div class='_alignDiv' id=\"" + divId + "\">");
								devafterBuilder.append("</div>");
								
								// The div is attached to every emoji occurrence of the declaring
								// type; for example, two `<cat>` tags make both `cat1` and `cat2`
								// receive `alignment1`.
								for(int k=0;k<emojiIdCount;k++) {
									String emojiId = getEmojiIdFromIndex(k);
									String emojiDir = emojiTypes.get(emojiId);
									if (emojiType.equals(emojiDir)) {
										EmojiAlignment t = new EmojiAlignment(tag, ali, divId);
										if (!emojiAlignments.containsKey(emojiId)) {
											emojiAlignments.put(emojiId, new EmojiAlignment[] { t });
										} else {
											EmojiAlignment[] alis = emojiAlignments.get(emojiId);
											emojiAlignments.remove(emojiId);
											if (alis != null && alis.length > 0) {
												boolean add = false;
												for(int ai=0;ai<alis.length;ai++) {
													// A tag already recorded for this emoji gains the
													// extra div id instead of a new entry, so one tag
													// can map to several divs.
													if (alis[ai].tag.equals(tag)) {
														alis[ai].divId.add(divId);
														add = true;
														emojiAlignments.put(emojiId, alis);
														break;
													}
												}
												if (!add) {
													EmojiAlignment[] nt = new EmojiAlignment[alis.length + 1];
													System.arraycopy(alis, 0, nt, 0, alis.length);
													nt[alis.length] = t;
													emojiAlignments.put(emojiId, nt);
												}
											} else {
												emojiAlignments.put(emojiId, new EmojiAlignment[] { t });
											}
										}
									}
								}
							}

							lineBuilder.append(devbeforeBuilder.toString());
							lineBuilder.append(ali);
							lineBuilder.append(devafterBuilder.toString());
							pos += ali.length();
							replaced = true;
						}
					}
					if (!replaced) {
						lineBuilder.append(line.charAt(pos));
						pos++;
					} else {
						// A string node with at least one replacement is marked as an alignment
						// node; its text is still replaced below.
						nodes.get(i).type = NodeType.AlignNode;
					}
				}
				nodes.get(i).node = lineBuilder.toString();
			}
		}
		log("emojiCount=" + emojiIdCount);
		log("emojiTypes=" + Arrays.toString(types.toArray()));
		log("emojiIds=" + Arrays.toString(emojiTypes.keySet().toArray()));

		log("==body==");
		StringBuilder resultTemplateBuilder = new StringBuilder();
		for (int i = 0; i < nodes.size(); i++) {
			TemplateNode node = nodes.get(i);
			String nodestr = node.node;
			// Newlines in every node, including emoji and tag nodes, become `<br>` in the
			// assembled body.
			nodestr = nodestr.replace("\n", "<br>");
			log(node.type + " [" + nodestr + "]");
			resultTemplateBuilder.append(nodestr);
		}
		log("==body==");
		return resultTemplateBuilder.toString();
	}

	/**
	 * Builds the `##meta` object: counts, the emoji directories, the ids in source order, the size
	 * of every image in the used emoji directories, a starting state for each emoji, and empty
	 * `current` and `garbage` objects.
	 */
	private String makeMeta() throws EmojiCompileException {
		log("==meta==");
		StringBuilder metaBuilder = new StringBuilder();
		boolean fst = true;
		metaBuilder.append("{");
		metaBuilder.append("\"numEmoji\":" + emojiIdCount + ",");
		metaBuilder.append("\"fontSize\":" + getFontSizeInt() + ",");
		metaBuilder.append("\"emojiDir\":[");
		// Iterates the id-to-type values, so there is one entry per emoji occurrence, in hashtable
		// order.
		for (String dir : emojiTypes.values()) {
			if (!fst) {
				metaBuilder.append(",");
			}
			metaBuilder.append("\"" + dir + "\"");
			fst = false;
		}
		metaBuilder.append("],");
		metaBuilder.append("\"emojiId\":[");
		fst = true;
		for (int j = 0; j < emojiIdCount; j++) {
			String emojiId = getEmojiIdFromIndex(j);
			if (!fst) {
				metaBuilder.append(",");
			}
			metaBuilder.append("\"" + emojiId + "\"");
			fst = false;
		}
		metaBuilder.append("],");
		metaBuilder.append("\"imgFile\":{");
		fst = true;

		// Runs once per emoji occurrence, so a type used several times has its images listed again
		// under the same keys.
		for (String dir : emojiTypes.values()) {
			EmojiFile[] children;
			if (emoji == null) {
				File src = new File(baseDir + dir);
				if (!src.exists() || !src.isDirectory()) {
					throw new EmojiCompileException("emoji not found");
				}
				File[] cld = src.listFiles();
				children = new EmojiFile[cld.length];
				for (int i=0;i<cld.length;i++)
				children[i] = new EmojiFile(cld[i]);
			} else {
				ArrayList<EmojiFile> c = new ArrayList<EmojiFile>();
				EmojiFolder folder = emoji.getEmoji().get(dir);
				if (folder == null) {
					throw new EmojiCompileException("emoji not found");
				}
				Hashtable<String, byte[]> emojiTable = folder.getImage();
				for (String key : emojiTable.keySet()) {
					c.add(new EmojiFile(key, emojiTable.get(key)));
				}
				emojiTable = emoji.getEmoji().get(dir).getExtra();
				for (String key : emojiTable.keySet()) {
					c.add(new EmojiFile(key, emojiTable.get(key)));
				}
				// In data mode, `main.gif` is added next to the image and extra entries so that it
				// gets a size entry too.
				c.add(new EmojiFile("main.gif", folder.getMainGif()));
				children = new EmojiFile[c.size()];
				children = c.toArray(children);
			}
			for (int i=0;i<children.length;i++) {
				String fn = children[i].getName();
				if (fn.startsWith(".")) continue;
				int idx = fn.lastIndexOf('.');
				if (idx < 0 || idx >= fn.length() - 1) continue;
				String ext = fn.substring(idx + 1).toLowerCase();
				// Only gif, png, jpg and jpeg files whose size can be read are listed, keyed as
				// `dir/file`.
				if (! "gif".equals(ext) && !"png".equals(ext) && !"jpg".equals(ext) && !"jpeg".equals(ext)) continue;
				EmojiFile srcFile = children[i];
				int[] size = EmojiUtil.readImageSize(srcFile);
				if (size == null || size.length != 2) continue;
				int w = size[0];
				int h = size[1];
				if (!fst) {
					metaBuilder.append(",");
				}
				// `orgWidth` and `orgHeight` repeat the measured size.
				metaBuilder.append("\"" + dir + "/" + fn + "\":{\"width\":" + w + ",\"height\":" + h + ",\"orgWidth\":" + size[0] + ",\"orgHeight\":" + size[1] + ",\"ext\":\"" + ext + "\"}");
				fst = false;
				log(dir + "/" + fn + " [w:" + w + ",h:" + h + ",e:" + ext + "]");
			}
		}
		metaBuilder.append("}");
		metaBuilder.append(",");
		metaBuilder.append("\"emoji\":{");
		fst = true;
		for (int j = 0 ; j < emojiIdCount; j++) {
			String emojiId = getEmojiIdFromIndex(j);
			String type    = emojiTypes.get(emojiId);
			if (!fst) {
				metaBuilder.append(",");
			}
			// Every emoji starts at position 0,0 and frame 0, not prepared; the `onload` handler
			// in the body sets `prepared`.
			metaBuilder.append("\"" + emojiId + "\"" + ":"
					+ "{\"x\":0,\"y\":0,\"frame\":0,\"type\":\"" + type + "\",\"prepared\":false}");
			fst = false;
		}
		metaBuilder.append("}");
		metaBuilder.append(",");
		metaBuilder.append("\"current\":{}");
		metaBuilder.append(",");
		metaBuilder.append("\"garbage\":{}");
		metaBuilder.append("}");
		log("==meta==");
		return metaBuilder.toString();
	}
	
	private String makeAllowTags() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0 ; i < ALLOW_HTML_TAGS.length; i++) {
			sb.append(ALLOW_HTML_TAGS[i]);
			sb.append(":true");
			if (i + 1 < ALLOW_HTML_TAGS.length) {
				sb.append(",");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Constant 20; it is the default emoji size, the `##fontSize` value, and the base for the
	 * default zoom.
	 */
	private int    getFontSizeInt() {
		return 20;
	}
	/**
	 * A positive zoom is used as given; otherwise 20 / 20.0 gives 1.0.
	 */
	private double getFontZoom() {
		return rawZooming > 0 ? rawZooming : getFontSizeInt() / 20.0;
	}
	/**
	 * Tries `type1`, `type2` and so on until an unused id is found, so ids stay unique even across
	 * types that share a prefix: after `cat1` to `cat11` exist, a `<cat1>` tag gets `cat12`.
	 */
	private String createEmojiIdFromIndex(String type, int index) {
		for (int i = 1; ; i++) {
			String strid = type + i;
			if (!emojiIds.containsValue(strid)) {
				emojiIds.put(index, strid);
				return strid;
			}
		}
	}
	/**
	 * Throws if `makeBody` has not assigned an id at this position.
	 */
	private String getEmojiIdFromIndex(int index) throws EmojiCompileException {
		if (!emojiIds.containsKey(index)) {
			throw new EmojiCompileException("emoji not found");
		}
		return emojiIds.get(index);
	}

	/**
	 * Reads the frame count from `numframe.txt` in file mode or from the folder in data mode; it
	 * is 0 when neither exists.
	 */
	private int getFramesInEmoji(String type) throws EmojiCompileException {
		int i = 0;
		if (emoji == null) {
			File fnum = new File(baseDir + type + File.separator + "numframe.txt");
			if (fnum.exists()) {
				String snum = EmojiUtil.readFile(new EmojiFile(fnum)).trim();
				i = Integer.parseInt(snum);
			}
		} else {
			EmojiFolder folder = emoji.getEmoji().get(type);
			if (folder != null) {
				i = folder.getNumFrames();
			}
		}
		return i;
	}
	/**
	 * Resolves resources through the supplied reader, passing this compiler as its context.
	 */
	InputStream getResourceAsStream(String resName) throws IOException {
		return context.openStream(this, resName);
	}

	/**
	 * Deletes depth first, because a directory can only be removed after its contents.
	 */
	private static void delete(File f) {
		if (f.exists()) {
			if (f.isFile()) f.delete();
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for(int i =0;i<files.length;i++) {
					delete(files[i]);
				}
				f.delete();
			}
		}
	}
	/**
	 * Command-line entry point: with fewer than six arguments it does nothing. Otherwise it wipes
	 * and recreates the destination directory, resolves emoji directories relative to the working
	 * directory because `baseDir` is empty, and prints the stack trace of any compile failure.
	 */
	public static void main(String[] args) {
		final int length = args.length;
		try {
			if (length >= 6) {
				boolean d = false;
				if (args[3].trim().toLowerCase().startsWith("t")) {
					d = true;
				} else if (args[3].trim().toLowerCase().startsWith("f")) {
					d = false;
				}
				float p = Float.parseFloat(args[2]);
				File dst = new File(args[1]);
				// The destination is removed recursively and recreated empty, so files from a
				// previous run do not remain.
				delete(dst);
				dst.mkdir();
				(new EmojiCompiler(new ResourceReader() {
					@Override
					public InputStream openStream(EmojiCompiler context, String resName) throws IOException {
						// Loads templates and copied resources from the classpath root.
						return context.getClass().getResourceAsStream("/" + resName);
					}
				}, "", args[0], args[1], p,
				Double.valueOf(args[2]).doubleValue(), Integer.valueOf(args[3]).intValue(),
				Integer.valueOf(args[4]).intValue(), Integer.valueOf(args[5]).intValue(), d)).run();
			}
		} catch (EmojiCompileException e) {
			e.printStackTrace();
		}
	}

}
