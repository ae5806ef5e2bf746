/*
 * Builds Spanish conjugation tables as lists of ConjugationEntry label/text pairs from a verb and
 * a pipe-separated morph descriptor. conjugateVerb parses the descriptor into key=value overrides,
 * a leading paradigm code and bare stem segments. It then picks a template set by exact verb name,
 * by descriptor prefix or by paradigm code, and precomputes stem- or spelling-changed forms into
 * the override map under formKeys strings. buildTenseList emits nonfinite forms, simple tenses,
 * haber compounds, subjunctives and, unless impersonal, the imperative, in the order
 * getTenseLabels lists. Templates hold one comma-separated form per person, use %1$s and %2$s for
 * stems and $pp for the participle, and separate alternatives with a slash.
 */
package dictionary.conjugation;

import dictionary.ConjugationEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class SpanishConjugator extends Conjugator {
	
	/**
	 * Pronoun columns for persons 1s, 2s, 3s, 1p, 2p, 3p. An empty string keeps the person but
	 * prints no pronoun, while null, as in the singular and plural variants, drops that person
	 * from the output (see formatFormsText). The singular impersonal set keeps only 3s; the plural
	 * set keeps 3s and 3p.
	 */
	private static final String[] nonPronominalPronouns = new String[] {
		"", "", "", "", "", ""};
	private static final String[] nonPronominalPluralPronouns = new String[] {
		null, null, "", null, null, ""};
	private static final String[] nonPronominalSingularPronouns = new String[] {
		null, null, "", null, null, null};
	/**
	 * Reflexive counterparts of the three arrays above, chosen when the descriptor contains
	 * "pronominal" or the paradigm is "arse"; their impersonal variants keep "se" in the same
	 * slots the non-reflexive variants keep.
	 */
	private static final String[] pronominalPronouns = new String[] {"me", "te", "se", "nos", "os", "se"};
	private static final String[] pronominalPluralPronouns = new String[] {null, null, "se", null, null, "se"};
	private static final String[] pronominalSingularPronouns = new String[] {null, null, "se", null, null, null};
	
	/**
	 * Labels indexed 0 to 10 in step with formKeys and with every template array, so
	 * tenseNames[i], formKeys[i] and a template's entry i describe the same tense; the emitted
	 * order differs because buildTenseList inserts compound tenses after index 7 and after index
	 * 9.
	 */
	private static final String[] tenseNames = new String[] {
		"Infinitivo", "Gerundio", "Participio", "Presente indicativo", "Pretérito imperfecto",
		"Pretérito indefinido", "Futuro", "Condicional", "Presente subjuntivo",
		"Pretérito imperfecto subjuntivo", "Imperativo"};
	/**
	 * Labels paired by index with haberPerfectTenses.
	 */
	private static final String[] compoundTenseNames = new String[] {
		"Pretérito perfecto", "Pretérito pluscuamperfecto", "Futuro perfecto", "Condicional perfecto"};
	/**
	 * Labels paired by index with haberPerfectSubjunctive.
	 */
	private static final String[] compoundSubjunctiveNames = new String[] {
		"Pretérito perfecto subjuntivo", "Pretérito pluscuamperfecto subjuntivo"};
	
	/**
	 * Override-map keys per tense index. Rows 3 to 9 have six keys in pronoun order, the
	 * participle row has only "par", and the imperative row has five keys with no 1s, so its index
	 * 0 is im.2s and index 2 is im.1p.
	 */
	private static final String[][] formKeys = new String[][] {
		{"inf", "infp"},
		{"ger", "gerp"},
		{"par"},
		{"i.p.1s", "i.p.2s", "i.p.3s", "i.p.1p", "i.p.2p", "i.p.3p"},
		{"i.pi.1s", "i.pi.2s", "i.pi.3s", "i.pi.1p", "i.pi.2p", "i.pi.3p"},
		{"i.pp.1s", "i.pp.2s", "i.pp.3s", "i.pp.1p", "i.pp.2p", "i.pp.3p"},
		{"i.f.1s", "i.f.2s", "i.f.3s", "i.f.1p", "i.f.2p", "i.f.3p"},
		{"i.c.1s", "i.c.2s", "i.c.3s", "i.c.1p", "i.c.2p", "i.c.3p"},
		{"s.p.1s", "s.p.2s", "s.p.3s", "s.p.1p", "s.p.2p", "s.p.3p"},
		{"s.pi.1s", "s.pi.2s", "s.pi.3s", "s.pi.1p", "s.pi.2p", "s.pi.3p"},
		{"im.2s", "im.3s", "im.1p", "im.2p", "im.3p"}};
	
	/**
	 * Regular -ar templates, one string per tense index. %1$s is the stem and %2$s the stem for
	 * the second alternative of slash pairs; index 2 is empty because the participle is passed
	 * separately. With stem "cant", index 3 formats to "canto,cantas/cantás,canta,...". The
	 * imperative entry has five forms, matching formKeys[10].
	 */
	private static final String[] arTemplates = new String[] {
		"%1$sar", "%1$sando", "",
		"%1$so,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$saba,%1$sabas,%1$saba,%1$sábamos,%1$sabais,%1$saban",
		"%1$sé,%1$saste,%1$só,%1$samos,%1$sasteis,%1$saron",
		"%1$saré,%1$sarás,%1$sará,%1$saremos,%1$saréis,%1$sarán",
		"%1$saría,%1$sarías,%1$saría,%1$saríamos,%1$saríais,%1$sarían",
		"%1$se,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
		"%1$sara/%1$sase,%1$saras/%1$sases,%1$sara/%1$sase,%1$sáramos/%1$sásemos,%1$sarais/%1$saseis,%1$saran/%1$sasen",
		"%1$sa/%2$sá,%1$se,%1$semos,%1$sad,%1$sen"
	};
	/**
	 * Regular -er templates in the same layout; with stem "com" the preterite row yields
	 * "comí,comiste,comió,...".
	 */
	private static final String[] erTemplates = new String[] {
		"%1$ser", "%1$siendo", "",
		"%1$so,%1$ses/%2$sés,%1$se,%1$semos,%1$séis,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
		"%1$seré,%1$serás,%1$será,%1$seremos,%1$seréis,%1$serán",
		"%1$sería,%1$serías,%1$sería,%1$seríamos,%1$seríais,%1$serían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se/%2$sé,%1$sa,%1$samos,%1$sed,%1$san"
	};
	/**
	 * Regular -ir templates; they differ from the -er set in rows such as the 1p/2p present, the
	 * future, the conditional and the 2p imperative ("%1$sid").
	 */
	private static final String[] irTemplates = new String[] {
		"%1$sir", "%1$siendo", "",
		"%1$so,%1$ses/%2$sís,%1$se,%1$simos,%1$sís,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$sió,%1$simos,%1$sisteis,%1$sieron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se/%2$sí,%1$sa,%1$samos,%1$sid,%1$san"
	};
	
	/**
	 * Shared empty list that buildTenseList returns in dry-run mode; exists only tests the result
	 * for non-null.
	 */
	private static final List<ConjugationEntry> noResults = new ArrayList<ConjugationEntry>();
	/**
	 * Lazily set by getInstance.
	 */
	private static SpanishConjugator instance = null;
	
	/**
	 * Prefix-family templates: %1$s is the prefix in front of decir, empty for decir itself. They
	 * are chosen when the descriptor starts with "decir", and the participle defaults to prefix +
	 * "dicho".
	 */
	private static final String[] decirTemplates = new String[] {
		"%1$sdecir", "%1$sdiciendo", "",
		"%1$sdigo,%1$sdices/%1$sdecís,%1$sdice,%1$sdecimos,%1$sdecís,%1$sdicen",
		"%1$sdecía,%1$sdecías,%1$sdecía,%1$sdecíamos,%1$sdecíais,%1$sdecían",
		"%1$sdije,%1$sdijiste,%1$sdijo,%1$sdijimos,%1$sdijisteis,%1$sdijeron",
		"%1$sdiré,%1$sdirás,%1$sdirá,%1$sdiremos,%1$sdiréis,%1$sdirán",
		"%1$sdiría,%1$sdirías,%1$sdiría,%1$sdiríamos,%1$sdiríais,%1$sdirían",
		"%1$sdiga,%1$sdigas/%1$sdigás,%1$sdiga,%1$sdigamos,%1$sdigáis,%1$sdigan",
		"%1$sdijera/%1$sdijese,%1$sdijeras/%1$sdijeses,%1$sdijera/%1$sdijese,%1$sdijéramos/%1$sdijésemos,%1$sdijerais/%1$sdijeseis,%1$sdijeran/%1$sdijesen",
		"%1$sdi/%1$sdecí,%1$sdiga,%1$sdigamos,%1$sdecid,%1$sdigan"
	};
	/**
	 * The estar, haber, ir, poder, querer, saber, ser and yacer tables contain no placeholders;
	 * conjugateVerb selects them by exact verb name with an empty stem and a null override map.
	 */
	private static final String[] estarTemplates = new String[] {
		"estar", "estando", "",
		"estoy,estás/estás,está,estamos,estáis,están",
		"estaba,estabas,estaba,estábamos,estabais,estaban",
		"estuve,estuviste,estuvo,estuvimos,estuvisteis,estuvieron",
		"estaré,estarás,estará,estaremos,estaréis,estarán",
		"estaría,estarías,estaría,estaríamos,estaríais,estarían",
		"esté,estés,esté,estemos,estéis,estén",
		"estuviera/estuviese,estuvieras/estuvieses,estuviera/estuviese,estuviéramos/estuviésemos,estuvierais/estuvieseis,estuvieran/estuviesen",
		"está,esté,estemos,estad,estén"
	};
	private static final String[] haberTemplates = new String[] {
		"haber", "habiendo", "", "he,has,ha (o hay),hemos,habéis,han",
		"había,habías,había,habíamos,habíais,habían",
		"hube,hubiste,hubo,hubimos,hubisteis,hubieron",
		"habré,habrás,habrá,habremos,habréis,habrán",
		"habría,habrías,habría,habríamos,habríais,habrían",
		"haya,hayas/hayás,haya,hayamos,hayáis,hayan",
		"hubiera/hubiese,hubieras/hubieses,hubiera/hubiese,hubiéramos/hubiésemos,hubierais/hubieseis,hubieran/hubiesen",
		"he,haya,hayamos,habed,hayan"
	};
	/**
	 * Here %1$s stands before "acer", so stem "h" gives "hacer", "hago", "hice" and the default
	 * participle "hecho", while "desh" gives "deshacer" and "deshecho".
	 */
	private static final String[] hacerTemplates = new String[] {
		"%1$sacer", "%1$saciendo", "",
		"%1$sago,%1$saces/%1$sacés,%1$sace,%1$sacemos,%1$sacéis,%1$sacen",
		"%1$sacía,%1$sacías,%1$sacía,%1$sacíamos,%1$sacíais,%1$sacían",
		"%1$sice,%1$siciste,%1$sizo,%1$sicimos,%1$sicisteis,%1$sicieron",
		"%1$saré,%1$sarás,%1$sará,%1$saremos,%1$saréis,%1$sarán",
		"%1$saría,%1$sarías,%1$saría,%1$saríamos,%1$saríais,%1$sarían",
		"%1$saga,%1$sagas/%1$sagás,%1$saga,%1$sagamos,%1$sagáis,%1$sagan",
		"%1$siciera/%1$siciese,%1$sicieras/%1$sicieses,%1$siciera/%1$siciese,%1$siciéramos/%1$siciésemos,%1$sicierais/%1$sicieseis,%1$sicieran/%1$siciesen",
		"%1$saz/%1$sacé,%1$saga,%1$sagamos,%1$saced,%1$sagan"
	};
	private static final String[] irregularIrTemplates = new String[] {
		"ir", "yendo", "", "voy,vas,va,vamos,vais,van",
		"iba,ibas,iba,íbamos,ibais,iban", "fui,fuiste,fue,fuimos,fuisteis,fueron",
		"iré,irás,irá,iremos,iréis,irán",
		"iría,irías,iría,iríamos,iríais,irían",
		"vaya,vayas/vayás,vaya,vayamos,vayáis,vayan",
		"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
		"ve/andá,vaya,vayamos,id,vayan"
	};
	private static final String[] poderTemplates = new String[] {
		"poder", "pudiendo", "",
		"puedo,puedes/podés,puede,podemos,podéis,pueden",
		"podía,podías,podía,podíamos,podíais,podían",
		"pude,pudiste,pudo,pudimos,pudisteis,pudieron",
		"podré,podrás,podrá,podremos,podréis,podrán",
		"podría,podrías,podría,podríamos,podríais,podrían",
		"pueda,puedas/podás,pueda,podamos,podáis,puedan",
		"pudiera/pudiese,pudieras/pudieses,pudiera/pudiese,pudiéramos/pudiésemos,pudierais/pudieseis,pudieran/pudiesen",
		"puede/podé,pueda,podamos,poded,puedan"
	};
	/**
	 * Prefix families for poner, salir, seguir, tener, traer, valer and venir, laid out like
	 * decirTemplates and selected by descriptor prefix.
	 */
	private static final String[] ponerTemplates = new String[] {
		"%1$sponer", "%1$sponiendo", "",
		"%1$spongo,%1$spones/%1$sponés,%1$spone,%1$sponemos,%1$sponéis,%1$sponen",
		"%1$sponía,%1$sponías,%1$sponía,%1$sponíamos,%1$sponíais,%1$sponían",
		"%1$spuse,%1$spusiste,%1$spuso,%1$spusimos,%1$spusisteis,%1$spusieron",
		"%1$spondré,%1$spondrás,%1$spondrá,%1$spondremos,%1$spondréis,%1$spondrán",
		"%1$spondría,%1$spondrías,%1$spondría,%1$spondríamos,%1$spondríais,%1$spondrían",
		"%1$sponga,%1$spongas/%1$spongás,%1$sponga,%1$spongamos,%1$spongáis,%1$spongan",
		"%1$spusiera/%1$spusiese,%1$spusieras/%1$spusieses,%1$spusiera/%1$spusiese,%1$spusiéramos/%1$spusiésemos,%1$spusierais/%1$spusieseis,%1$spusieran/%1$spusiesen",
		"%1$spon/%1$sponé,%1$sponga,%1$spongamos,%1$sponed,%1$spongan"
	};
	private static final String[] quererTemplates = new String[] {
		"querer", "queriendo", "",
		"quiero,quieres/querés,quiere,queremos,queréis,quieren",
		"quería,querías,quería,queríamos,queríais,querían",
		"quise,quisiste,quiso,quisimos,quisisteis,quisieron",
		"querré,querrás,querrá,querremos,querréis,querrán",
		"querría,querrías,querría,querríamos,querríais,querrían",
		"quiera,quieras/querás,quiera,queramos,queráis,quieran",
		"quisiera/quisiese,quisieras/quisieses,quisiera/quisiese,quisiéramos/quisiésemos,quisierais/quisieseis,quisieran/quisiesen",
		"quiere/queré,quiera,queramos,quered,quieran"
	};
	private static final String[] saberTemplates = new String[] {
		"saber", "sabiendo", "",
		"sé,sabes/sabés,sabe,sabemos,sabéis,saben",
		"sabía,sabías,sabía,sabíamos,sabíais,sabían",
		"supe,supiste,supo,supimos,supisteis,supieron",
		"sabré,sabrás,sabrá,sabremos,sabréis,sabrán",
		"sabría,sabrías,sabría,sabríamos,sabríais,sabrían",
		"sepa,sepas/sepás,sepa,sepamos,sepáis,sepan",
		"supiera/supiese,supieras/supieses,supiera/supiese,supiéramos/supiésemos,supierais/supieseis,supieran/supiesen",
		"sabe/sabé,sepa,sepamos,sabed,sepan"
	};
	private static final String[] salirTemplates = new String[] {
		"%1$ssalir", "%1$ssaliendo", "",
		"%1$ssalgo,%1$ssales/%1$ssalís,%1$ssale,%1$ssalimos,%1$ssalís,%1$ssalen",
		"%1$ssalía,%1$ssalías,%1$ssalía,%1$ssalíamos,%1$ssalíais,%1$ssalían",
		"%1$ssalí,%1$ssaliste,%1$ssalió,%1$ssalimos,%1$ssalisteis,%1$ssalieron",
		"%1$ssaldré,%1$ssaldrás,%1$ssaldrá,%1$ssaldremos,%1$ssaldréis,%1$ssaldrán",
		"%1$ssaldría,%1$ssaldrías,%1$ssaldría,%1$ssaldríamos,%1$ssaldríais,%1$ssaldrían",
		"%1$ssalga,%1$ssalgas/%1$ssalgás,%1$ssalga,%1$ssalgamos,%1$ssalgáis,%1$ssalgan",
		"%1$ssaliera/%1$ssaliese,%1$ssalieras/%1$ssalieses,%1$ssaliera/%1$ssaliese,%1$ssaliéramos/%1$ssaliésemos,%1$ssalierais/%1$ssalieseis,%1$ssalieran/%1$ssaliesen",
		"%1$ssal/%1$ssalí,%1$ssalga,%1$ssalgamos,%1$ssalid,%1$ssalgan"
	};
	private static final String[] seguirTemplates = new String[] {
		"%1$sseguir", "%1$ssiguiendo", "",
		"%1$ssigo,%1$ssigues/%1$sseguís,%1$ssigue,%1$sseguimos,%1$sseguís,%1$ssiguen",
		"%1$sseguía,%1$sseguías,%1$sseguía,%1$sseguíamos,%1$sseguíais,%1$sseguían",
		"%1$sseguí,%1$sseguiste,%1$ssiguió,%1$sseguimos,%1$sseguisteis,%1$ssiguieron",
		"%1$sseguiré,%1$sseguirás,%1$sseguirá,%1$sseguiremos,%1$sseguiréis,%1$sseguirán",
		"%1$sseguiría,%1$sseguirías,%1$sseguiría,%1$sseguiríamos,%1$sseguiríais,%1$sseguirían",
		"%1$ssiga,%1$ssigas/%1$ssigás,%1$ssiga,%1$ssigamos,%1$ssigáis,%1$ssigan",
		"%1$ssiguiera/%1$ssiguiese,%1$ssiguieras/%1$ssiguieses,%1$ssiguiera/%1$ssiguiese,%1$ssiguiéramos/%1$ssiguiésemos,%1$ssiguierais/%1$ssiguieseis,%1$ssiguieran/%1$ssiguiesen",
		"%1$ssigue/%1$sseguí,%1$ssiga,%1$ssigamos,%1$sseguid,%1$ssigan"
	};
	private static final String[] serTemplates = new String[] {
		"ser", "siendo", "", "soy,eres/sos,es,somos,sois,son",
		"era,eras,era,éramos,erais,eran", "fui,fuiste,fue,fuimos,fuisteis,fueron",
		"seré,serás,será,seremos,seréis,serán",
		"sería,serías,sería,seríamos,seríais,serían",
		"sea,seas/seás,sea,seamos,seáis,sean",
		"fuera/fuese,fueras/fueses,fuera/fuese,fuéramos/fuésemos,fuerais/fueseis,fueran/fuesen",
		"sé,sea,seamos,sed,sean"
	};
	private static final String[] tenerTemplates = new String[] {
		"%1$stener", "%1$steniendo", "",
		"%1$stengo,%1$stienes/%1$stenés,%1$stiene,%1$stenemos,%1$stenéis,%1$stienen",
		"%1$stenía,%1$stenías,%1$stenía,%1$steníamos,%1$steníais,%1$stenían",
		"%1$stuve,%1$stuviste,%1$stuvo,%1$stuvimos,%1$stuvisteis,%1$stuvieron",
		"%1$stendré,%1$stendrás,%1$stendrá,%1$stendremos,%1$stendréis,%1$stendrán",
		"%1$stendría,%1$stendrías,%1$stendría,%1$stendríamos,%1$stendríais,%1$stendrían",
		"%1$stenga,%1$stengas/%1$stengás,%1$stenga,%1$stengamos,%1$stengáis,%1$stengan",
		"%1$stuviera/%1$stuviese,%1$stuvieras/%1$stuvieses,%1$stuviera/%1$stuviese,%1$stuviéramos/%1$stuviésemos,%1$stuvierais/%1$stuvieseis,%1$stuvieran/%1$stuviesen",
		"%1$sten/%1$stené,%1$stenga,%1$stengamos,%1$stened,%1$stengan"
	};
	private static final String[] traerTemplates = new String[] {
		"%1$straer", "%1$strayendo", "",
		"%1$straigo,%1$straes/%1$straés,%1$strae,%1$straemos,%1$straéis,%1$straen",
		"%1$straía,%1$straías,%1$straía,%1$straíamos,%1$straíais,%1$straían",
		"%1$straje,%1$strajiste,%1$strajo,%1$strajimos,%1$strajisteis,%1$strajeron",
		"%1$straeré,%1$straerás,%1$straerá,%1$straeremos,%1$straeréis,%1$straerán",
		"%1$straería,%1$straerías,%1$straería,%1$straeríamos,%1$straeríais,%1$straerían",
		"%1$straiga,%1$straigas/%1$straigás,%1$straiga,%1$straigamos,%1$straigáis,%1$straigan",
		"%1$strajera/%1$strajese,%1$strajeras/%1$strajeses,%1$strajera/%1$strajese,%1$strajéramos/%1$strajésemos,%1$strajerais/%1$strajeseis,%1$strajeran/%1$strajesen",
		"%1$strae/%1$straé,%1$straiga,%1$straigamos,%1$straed,%1$straigan"
	};
	private static final String[] valerTemplates = new String[] {
		"%1$svaler", "%1$svaliendo", "",
		"%1$svalgo,%1$svales/%1$svalés,%1$svale,%1$svalemos,%1$svaléis,%1$svalen",
		"%1$svalía,%1$svalías,%1$svalía,%1$svalíamos,%1$svalíais,%1$svalían",
		"%1$svalí,%1$svaliste,%1$svalió,%1$svalimos,%1$svalisteis,%1$svalieron",
		"%1$svaldré,%1$svaldrás,%1$svaldrá,%1$svaldremos,%1$svaldréis,%1$svaldrán",
		"%1$svaldría,%1$svaldrías,%1$svaldría,%1$svaldríamos,%1$svaldríais,%1$svaldrían",
		"%1$svalga,%1$svalgas/%1$svalgás,%1$svalga,%1$svalgamos,%1$svalgáis,%1$svalgan",
		"%1$svaliera/%1$svaliese,%1$svalieras/%1$svalieses,%1$svaliera/%1$svaliese,%1$svaliéramos/%1$svaliésemos,%1$svalierais/%1$svalieseis,%1$svalieran/%1$svaliesen",
		"%1$svale/%1$svalé,%1$svalga,%1$svalgamos,%1$svaled,%1$svalgan"
	};
	private static final String[] venirTemplates = new String[] {
		"%1$svenir", "%1$sviniendo", "",
		"%1$svengo,%1$svienes/%1$svenís,%1$sviene,%1$svenimos,%1$svenís,%1$svienen",
		"%1$svenía,%1$svenías,%1$svenía,%1$sveníamos,%1$sveníais,%1$svenían",
		"%1$svine,%1$sviniste,%1$svino,%1$svinimos,%1$svinisteis,%1$svinieron",
		"%1$svendré,%1$svendrás,%1$svendrá,%1$svendremos,%1$svendréis,%1$svendrán",
		"%1$svendría,%1$svendrías,%1$svendría,%1$svendríamos,%1$svendríais,%1$svendrían",
		"%1$svenga,%1$svengas/%1$svengás,%1$svenga,%1$svengamos,%1$svengáis,%1$svengan",
		"%1$sviniera/%1$sviniese,%1$svinieras/%1$svinieses,%1$sviniera/%1$sviniese,%1$sviniéramos/%1$sviniésemos,%1$svinierais/%1$svinieseis,%1$svinieran/%1$sviniesen",
		"%1$sven/%1$svení,%1$svenga,%1$svengamos,%1$svenid,%1$svengan"
	};
	/**
	 * %1$s is the stem before "er": stem "v" gives "ver", "viendo", "veo", "vi" and, with the
	 * default participle "v" + "isto", "visto". Unlike the regular -er set, no %2$s appears, so
	 * the second stem argument has no effect.
	 */
	private static final String[] verTemplates = new String[] {
		"%1$ser", "%1$siendo", "", "%1$seo,%1$ses,%1$se,%1$semos,%1$seis,%1$sen",
		"%1$seía,%1$seías,%1$seía,%1$seíamos,%1$seíais,%1$seían",
		"%1$si,%1$siste,%1$sio,%1$simos,%1$sisteis,%1$sieron",
		"%1$seré,%1$serás,%1$será,%1$seremos,%1$seréis,%1$serán",
		"%1$sería,%1$serías,%1$sería,%1$seríamos,%1$seríais,%1$serían",
		"%1$sea,%1$seas/%1$seás,%1$sea,%1$seamos,%1$seáis,%1$sean",
		"%1$siera/%1$siese,%1$sieras/%1$sieses,%1$siera/%1$siese,%1$siéramos/%1$siésemos,%1$sierais/%1$sieseis,%1$sieran/%1$siesen",
		"%1$se,%1$sea,%1$seamos,%1$sed,%1$sean"
	};
	/**
	 * Lists three alternative stems, separated by slashes, for the 1s present, the subjunctive and
	 * the imperative.
	 */
	private static final String[] yacerTemplates = new String[] {
		"yacer", "yaciendo", "",
		"yazco/yazgo/yago,yaces/yacés,yace,yacemos,yacéis,yacen",
		"yacía,yacías,yacía,yacíamos,yacíais,yacían",
		"yací,yaciste,yació,yacimos,yacisteis,yacieron",
		"yaceré,yacerás,yacerá,yaceremos,yaceréis,yacerán",
		"yacería,yacerías,yacería,yaceríamos,yaceríais,yacerían",
		"yazca/yazga/yaga,yazcas/yazgas/yagas/yazcás/yazgás/yagás,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yazcáis/yazgáis/yagáis,yazcan/yazgan/yagan",
		"yaciera/yaciese,yacieras/yacieses,yaciera/yaciese,yaciéramos/yaciésemos,yacierais/yacieseis,yacieran/yaciesen",
		"yace/yaz/yacé,yazca/yazga/yaga,yazcamos/yazgamos/yagamos,yaced,yazcan/yazgan/yagan"
	};
	/**
	 * Templates for -uir verbs with a "y" before endings that do not start with i: stem "constru"
	 * gives "construyo", "construyendo", "construyó" and "construyeron".
	 */
	private static final String[] uirTemplates = new String[] {
		"%1$sir", "%1$syendo", "",
		"%1$syo,%1$syes/%2$sís,%1$sye,%1$simos,%1$sís,%1$syen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$syó,%1$simos,%1$sisteis,%1$syeron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sya,%1$syas/%2$syás,%1$sya,%1$syamos,%1$syáis,%1$syan",
		"%1$syera/%1$syese,%1$syeras/%1$syeses,%1$syera/%1$syese,%1$syéramos/%1$syésemos,%1$syerais/%1$syeseis,%1$syeran/%1$syesen",
		"%1$sye/%2$sí,%1$sya,%1$syamos,%1$sid,%1$syan"
	};
	/**
	 * Templates for -ñir verbs with no i at the start of -ie-/-ió endings: stem "gruñ" gives
	 * "gruñendo", "gruñó" and "gruñeron".
	 */
	private static final String[] nirTemplates = new String[] {
		"%1$sir", "%1$sendo", "",
		"%1$so,%1$ses/%2$sís,%1$se,%1$simos,%1$sís,%1$sen",
		"%1$sía,%1$sías,%1$sía,%1$síamos,%1$síais,%1$sían",
		"%1$sí,%1$siste,%1$só,%1$simos,%1$sisteis,%1$seron",
		"%1$siré,%1$sirás,%1$sirá,%1$siremos,%1$siréis,%1$sirán",
		"%1$siría,%1$sirías,%1$siría,%1$siríamos,%1$siríais,%1$sirían",
		"%1$sa,%1$sas/%2$sás,%1$sa,%1$samos,%1$sáis,%1$san",
		"%1$sera/%1$sese,%1$seras/%1$seses,%1$sera/%1$sese,%1$séramos/%1$sésemos,%1$serais/%1$seseis,%1$seran/%1$sesen",
		"%1$se/%2$sí,%1$sa,%1$samos,%1$sid,%1$san"
	};
	/**
	 * Compound indicative rows in pronoun order with no stem placeholder; formatFormsText replaces
	 * $pp with the participle.
	 */
	private static final String[] haberPerfectTenses = new String[] {
		"he $pp,has $pp,ha $pp,hemos $pp,habéis $pp,han $pp",
		"había $pp,habías $pp,había $pp,habíamos $pp,habíais $pp,habían $pp",
		"habré $pp,habrás $pp,habrá $pp,habremos $pp,habréis $pp,habrán $pp",
		"habría $pp,habrías $pp,habría $pp,habríamos $pp,habríais $pp,habrían $pp"
	};
	/**
	 * Compound subjunctive rows; the slashes separate alternative auxiliary forms for the same
	 * person.
	 */
	private static final String[] haberPerfectSubjunctive = new String[] {
		"haya $pp,hayas $pp/hayás $pp,haya $pp,hayamos $pp,hayáis $pp,hayan $pp",
		"hubiera $pp/hubiese $pp,hubieras $pp/hubieses $pp,hubiera $pp/hubiese $pp,hubiéramos $pp/hubiésemos $pp,hubierais $pp/hubieseis $pp,hubieran $pp/hubiesen $pp"
	};
	
	/**
	 * Creates the one instance on first call; being synchronized, concurrent first calls all
	 * receive the same object.
	 */
	public static synchronized SpanishConjugator getInstance() {
		if (instance == null)
			instance = new SpanishConjugator();
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private SpanishConjugator() {
	}
	
	/**
	 * Returns labels in the same order buildTenseList emits entries: eight nonfinite and simple
	 * indicative labels, four compounds, two simple subjunctives, two compound subjunctives, then
	 * the imperative unless the given string contains "impersonal=". The result is 16 or 15
	 * labels.
	 */
	@Override
	public String[] getTenseLabels(String verb) {
		List<String> labels = new ArrayList<String>();
		labels.addAll(Arrays.asList(tenseNames).subList(0, 8));
		Collections.addAll(labels, compoundTenseNames);
		labels.addAll(Arrays.asList(tenseNames).subList(8, 10));
		Collections.addAll(labels, compoundSubjunctiveNames);
		if (! verb.contains("impersonal="))
			labels.add(tenseNames[10]);
		if (labels.size() > 0)
			return labels.toArray(new String[0]);
		else
			return null;
	}
	
	/**
	 * Dry run: with noThrow the builder returns the shared empty list instead of building text, so
	 * non-null means the descriptor was recognized. A null descriptor, "imppron" on a verb not
	 * handled by name, or an unknown paradigm code gives false.
	 */
	public static boolean exists(String verb, String morph) {
		return conjugateVerb(verb, morph, false, true) != null;
	}
	
	/**
	 * Instance entry point; delegates to the static conjugateVerb with text building and
	 * exceptions for unknown paradigms enabled.
	 */
	@Override
	public List<ConjugationEntry> conjugate(String verb, String morph, boolean isArgentinian) {
		return conjugateVerb(verb, morph, isArgentinian, false);
	}
	
	/**
	 * Dispatch order: exact verb names first, then "imppron", then descriptor prefixes, then
	 * paradigm codes. It returns null for a null descriptor, for "imppron", or for an unknown
	 * paradigm in noThrow mode, and throws IllegalArgumentException for an unknown paradigm
	 * otherwise. The two-stem branches read extra bare segments by position, so those segments
	 * must be present.
	 */
	public static List<ConjugationEntry> conjugateVerb(String verb, String morph, boolean isArgentinian, boolean noThrow) {
		if (morph == null) return null;
		
		String impersonal = null;
		boolean reflexive = false;
		
		// set modifiers
		String[] mods = morph.split("\\|");
		// Holds overrides from key=value segments. Branches below write computed forms into it,
		// replacing any value parsed here under the same key.
		TreeMap<String, String> morphMap = new TreeMap<String, String>();

		for (String mod : mods) {
			int equalIndex = mod.indexOf('=');
			if (equalIndex != -1) {
				String key = mod.substring(0, equalIndex).trim();
				String value = mod.substring(equalIndex + 1).trim();
				// A value containing "<" has every <...> run and all square brackets removed, so
				// "<i>[roto]</i>" becomes "roto"; a value with brackets but no "<" keeps them.
				if (value.contains("<")) value = value.replaceAll("<.+?>", "").replace("[", "").replace("]", "");
				// notas segments stay out of the map; impersonal is both stored and remembered for
				// choosing pronouns.
				if (! key.equals("notas"))
					morphMap.put(key, value);
				if (key.equals("impersonal"))
					impersonal = value;
			}
		}

		// Substring test over the whole descriptor, so a segment containing "pronominal" anywhere
		// makes the verb reflexive.
		reflexive = morph.contains("pronominal");
		
		// The reflexive flag and impersonal value pick one of six pronoun sets; any impersonal
		// value other than "singular" selects the plural set.
		String[] pronouns = reflexive ?
			(impersonal == null ? pronominalPronouns :
				(impersonal.equals("singular") ? pronominalSingularPronouns :
					pronominalPluralPronouns)
			) :
			(impersonal == null ? nonPronominalPronouns :
				(impersonal.equals("singular") ? nonPronominalSingularPronouns :
					nonPronominalPluralPronouns)
			);
		
		// start with irregulars
		if (verb.equals("andar")) {
			// andar follows the -ar templates except for the preterite (row 5) and the imperfect
			// subjunctive (row 9). Those rows are written here for all six persons without
			// consulting the pronoun set.
			String[] pss = Conjugator.splitCommas("anduve,anduviste,anduvo,anduvimos,anduvisteis,anduvieron"); 
			for (int i = 0; i < 6; i++)
				morphMap.put(formKeys[5][i], pss[i]);
			String[] impfss = Conjugator.splitCommas("anduviera/anduviese,anduvieras/anduvieses,anduviera/anduviese,anduviéramos/anduviésemos,anduvierais/anduvieseis,anduvieran/anduviesen"); 
			for (int i = 0; i < 6; i++)
				morphMap.put(formKeys[9][i], impfss[i]);

			// Stem "and" plus the -ar templates supplies every other form, e.g. "ando" and
			// "andaba".
			return buildTenseList(arTemplates,
				verb, "and", "andado", morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("estar")) {
			// These verbs receive an empty stem and a null override map, so key=value overrides in
			// the descriptor do not affect them, and buildTenseList skips its
			// subjunctive-to-imperative copy.
			return buildTenseList(estarTemplates,
				verb, "", "estado", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("haber")) {
			return buildTenseList(haberTemplates,
				verb, "", "habido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("ir")) {
			return buildTenseList(irregularIrTemplates,
				verb, "", "ido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("poder")) {
			return buildTenseList(poderTemplates,
				verb, "", "podido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("querer")) {
			return buildTenseList(quererTemplates,
				verb, "", "querido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("saber")) {
			return buildTenseList(saberTemplates,
				verb, "", "sabido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("ser")) {
			return buildTenseList(serTemplates,
				verb, "", "sido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else if (verb.equals("yacer")) {
			return buildTenseList(yacerTemplates,
				verb, "", "yacido", null, reflexive, impersonal, pronouns, isArgentinian, noThrow);
		} else {
			// now check for impersonals
			if (morph.contains("imppron"))
				return null;
			
			// verb templates
			// irregular modifiers
            String[] rl = morph.split("\\|");
            // Reached only for verbs not handled by name and whose descriptor lacks "imppron". The
            // list gathers bare segments after the paradigm code: the first is the stem, later
            // ones are alternative stems for the two-stem paradigms.
            List<String> remaining = new ArrayList<String>(); // first item is the prefix
            String part = null;
            String nexo = null;
            for (int i = 1; i < rl.length; i++) {
            	if (! rl[i].contains("="))
            		remaining.add(rl[i]);
            	// part= and part2= both set the participle, and whichever comes later wins. Unlike
            	// the map values, these are neither trimmed nor stripped of tags.
            	if (rl[i].startsWith("part="))
            		part = rl[i].substring(5);
                if (rl[i].startsWith("part2="))
                	part = rl[i].substring(6);
            	if (rl[i].startsWith("nexo="))
            		nexo = rl[i].substring(5);
    			// Segments after the notas segment are not scanned for stems, participles or nexo.
    			if (rl[i].startsWith("notas="))
    				break;
            }
            
            // First segment: a paradigm code such as "ar", "car" or "-ie-ue-.ar", or a family name
            // such as "hacer".
            String param = rl[0];
            // Empty stem when no bare segment follows the code.
            String verbStem = remaining.size() > 0 ? remaining.get(0) : "";
            String verbStem2;
            
            // Families are matched on the start of the whole descriptor, before any paradigm code
            // is examined. Each falls back to the family participle built on the stem when no part
            // is given.
            if (morph.startsWith("hacer")) {
            	String pp = part == null ? verbStem + "echo" : part;
            	return buildTenseList(hacerTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("decir")) {
            	String pp = part == null ? verbStem + "dicho" : part;
            	// Any further segment after the family name replaces im.2s with stem + "dice"
            	// instead of the template's "di" form, so stem "pre" gives "predice".
            	if (morph.contains("|")) { // altered positive imperative
            		Conjugator.splitCommas(irTemplates[10]);
            		morphMap.put(formKeys[10][0], verbStem + "dice");
            	}
            	return buildTenseList(decirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("poner")) {
            	String pp = part == null ? verbStem + "puesto" : part;
            	return buildTenseList(ponerTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("salir")) {
            	String pp = part == null ? verbStem + "salido" : part;
            	return buildTenseList(salirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("seguir")) {
            	String pp = part == null ? verbStem + "seguido" : part;
            	return buildTenseList(seguirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("tener")) {
            	String pp = part == null ? verbStem + "tenido" : part;
            	return buildTenseList(tenerTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("traer")) {
            	String pp = part == null ? verbStem + "traído" : part;
            	return buildTenseList(traerTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("valer")) {
            	String pp = part == null ? verbStem + "valido" : part;
            	return buildTenseList(valerTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("venir")) {
            	String pp = part == null ? verbStem + "venido" : part;
            	return buildTenseList(venirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else if (morph.startsWith("ver")) {
            	// With stem "v" the defaults give "ver" and "visto"; a prefixed stem such as
            	// "prev" gives "prever" and "previsto".
            	String pp = part == null ? verbStem + "isto" : part;
            	return buildTenseList(verTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
            } else {
        	
	            // Regular -ar with an optional nexo. Every "$s" becomes "$s" + nexo, so the nexo
	            // sits between stem and ending, and for "c" and "z" the forms before e or é are
	            // respelled. Example stem "bus", nexo "c": "%1$sé" becomes "%1$scé", then
	            // "%1$squé", giving "busqué"; the default participle is "buscado".
	            if (param.equals("ar")) {
	            	String[] mtl = arTemplates;
                    if (nexo != null) {
                        mtl = new String[arTemplates.length];
                        for (int i = 0; i < arTemplates.length; i++) {
                        	mtl[i] = arTemplates[i].replace("$s", "$s" + nexo);
                        	if (nexo.equals("c"))
                        		mtl[i] = mtl[i].replace("$s" + nexo + "e", "$sque").replace("$s" + nexo + "é", "$squé");
                        	else if (nexo.equals("z"))
                        		mtl[i] = mtl[i].replace("$s" + nexo + "e", "$sce").replace("$s" + nexo + "é", "$scé");
                        }
                        if (part == null) part = verbStem + nexo + "ado";
                    } else if (part == null) part = verbStem + "ado";
                    return buildTenseList(mtl, verb, verbStem, part, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("arse")) {
	            	// Always reflexive with the pronominal sets, whatever the descriptor says. No
	            	// override map is passed, so parsed overrides and the imperative copy step do
	            	// not apply.
	            	String pp = part == null ? verbStem + "ado" : part;
	            	String[] pron = impersonal == null ? pronominalPronouns :
						(impersonal.equals("singular") ? pronominalSingularPronouns :
							pronominalPluralPronouns);
	            	return buildTenseList(arTemplates, verb, verbStem, pp, null, true, impersonal, pron, isArgentinian, noThrow);
	            } else if (param.equals("er")) {
	            	// Regular -er; the participle defaults to stem + "ido".
	            	String pp = part == null ? verbStem + "ido" : part;
	            	return buildTenseList(erTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("ir")) {
                    // Same nexo insertion for -ir. The switch respells forms before a, á and o:
                    // "qu" to "c", "g" to "j", "gu" to "g"; any other nexo is inserted unchanged.
                    // Example stem "diri", nexo "g": "%1$so" becomes "%1$sgo", then "%1$sjo",
                    // giving "dirijo", while "dirige" keeps the g.
                    String[] itl = irTemplates;
                    if (nexo != null) {
                        itl = new String[irTemplates.length];
                        for (int i = 0; i < irTemplates.length; i++) {
                        	itl[i] = irTemplates[i].replace("$s", "$s" + nexo);
                            switch (nexo) {
                            case "qu":
                            	itl[i] = itl[i].replace("$s" + nexo + "a", "$sca").replace("$s" + nexo + "á", "$scá")
                            		.replace("$s" + nexo + "o", "$sco");
                            	break;
                            case "g":
                            	itl[i] = itl[i].replace("$s" + nexo + "a", "$sja").replace("$s" + nexo + "á", "$sjá")
                            		.replace("$s" + nexo + "o", "$sjo");
                            	break;
                            case "gu":
                            	itl[i] = itl[i].replace("$s" + nexo + "a", "$sga").replace("$s" + nexo + "á", "$sgá")
                            		.replace("$s" + nexo + "o", "$sgo");
                            	break;
                            }
                        }
                        if (part == null) part = verbStem + nexo + "ido";
                    } else if (part == null) part = verbStem + "ido";
                    return buildTenseList(itl, verb, verbStem, part, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("-ie-ue-.ar") || param.equals("2.ar")) {
                    // Two-stem -ar verbs: remaining[1] is the changed stem. Present and
                    // subjunctive 1s, 2s, 3s and 3p are formatted with %1$s as that stem and %2$s
                    // as the regular stem, so stems "cont" and "cuent" give "cuento" and
                    // "cuentas/contás". 1p and 2p stay on the regular stem.
                    verbStem2 = remaining.get(1);
                    String[] mtl = arTemplates;
                    if (nexo != null) {
                        mtl = new String[arTemplates.length];
                        for (int i = 0; i < arTemplates.length; i++) {
                        	mtl[i] = arTemplates[i].replace("$s", "$s" + nexo);
                            if (nexo.equals("c"))
                            	mtl[i] = mtl[i].replace("$s" + nexo + "e", "$sque").replace("$s" + nexo + "é", "$squé");
                            else if (nexo.equals("z"))
                            	mtl[i] = mtl[i].replace("$s" + nexo + "e", "$sce").replace("$s" + nexo + "é", "$scé");
                        }
                        if (part == null) part = verbStem + nexo + "ado";
                    } else if (part == null) part = verbStem + "ado";
                    String[] ss = Conjugator.splitCommas(mtl[3]);
                    // Each form is written only when its pronoun slot is non-null, so impersonal
                    // sets do not store persons they drop.
                    if (pronouns[0] != null) morphMap.put(formKeys[3][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[3][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[2] != null) morphMap.put(formKeys[3][2], String.format(ss[2], verbStem2, verbStem));
                    if (pronouns[5] != null) morphMap.put(formKeys[3][5], String.format(ss[5], verbStem2, verbStem));
                    ss = Conjugator.splitCommas(mtl[8]);
                    if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], verbStem2, verbStem));
                    if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], verbStem2, verbStem));
                    // An optional third bare segment gives a separate stem for the imperative;
                    // otherwise the changed stem is reused.
                    if (remaining.size() > 2) verbStem2 = remaining.get(2);
                    // Imperative keys 0, 1 and 4 are im.2s, im.3s and im.3p, gated here by pronoun
                    // slots 0, 1 and 4.
                    ss = Conjugator.splitCommas(mtl[10]);
                    if (pronouns[0] != null) morphMap.put(formKeys[10][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], verbStem2, verbStem));
                    return buildTenseList(mtl, verb, verbStem, part, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("car")) {
	            	// Spelling-change -ar: endings starting with e or é get stem + "qu", all
	            	// others stem + "c". With stem "bus", the 1s preterite gives "busqué" and the
	            	// subjunctive 2s "busques/busqués"; buildTenseList builds everything else from
	            	// "busc", and the participle defaults to "buscado".
	            	String s = verbStem + "qu";
	            	String vs = verbStem + "c";
	            	String pp = part == null ? vs + "ado" : part;
	            	String[] ss = Conjugator.splitCommas(arTemplates[5]);
	            	// preterite
	            	if (pronouns[0] != null) morphMap.put(formKeys[5][0], String.format(ss[0], s, s));
	            	// subjunctive
	            	ss = Conjugator.splitCommas(arTemplates[8]);
	            	if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], s, s));
	            	if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], s, s));
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], s, s));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], s, s));
	            	// imperative
	            	ss = Conjugator.splitCommas(arTemplates[10]);
					// Imperative keys 1, 2 and 4 are im.3s, im.1p and im.3p, the forms that share
					// the subjunctive spelling; im.2s and im.2p keep the template stem.
					if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], s, s));
	            	return buildTenseList(arTemplates, verb, vs, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);	            
	            } else if (param.equals("zar")) {
	            	// Same scheme with "c" before e and "z" elsewhere: stem "alcan" gives
	            	// "alcancé", "alcance" and "alcanzado".
	            	String s = verbStem + "c";
	            	String vs = verbStem + "z";
        			String pp = part == null ? vs + "ado" : part;
        			String[] ss = Conjugator.splitCommas(arTemplates[5]);
	            	// preterite
	            	if (pronouns[0] != null) morphMap.put(formKeys[5][0], String.format(ss[0], s, s));
	            	// subjunctive
	            	ss = Conjugator.splitCommas(arTemplates[8]);
	            	if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], s, s));
	            	if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], s, s));
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], s, s));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], s, s));
	            	// imperative
	            	ss = Conjugator.splitCommas(arTemplates[10]);
					if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], s, s));
        			return buildTenseList(arTemplates, verb, vs, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("gar")) {
	            	// Same scheme with "gu" before e: stem "pa" gives "pagué" and "pague", with
	            	// "pagado" and the other forms from "pag".
	            	String s = verbStem + "gu";
	            	String vs = verbStem + "g";
        			String pp = part == null ? vs + "ado" : part;
        			String[] ss = Conjugator.splitCommas(arTemplates[5]);
        			// preterite
	            	if (pronouns[0] != null) morphMap.put(formKeys[5][0], String.format(ss[0], s, s));
	            	// subjunctive
	            	ss = Conjugator.splitCommas(arTemplates[8]);
	            	if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], s, s));
	            	if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], s, s));
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], s, s));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], s, s));
	            	// imperative
	            	ss = Conjugator.splitCommas(arTemplates[10]);
					if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], s, s));
					if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], s, s));
					if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], s, s));
        			return buildTenseList(arTemplates, verb, vs, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("cer") || param.equals("zc.cer")) {
	            	// Consonant-change -er: "zc.cer" puts "zc" and "cer" puts "z" before o and a
	            	// endings. This covers present 1s, every subjunctive person and im.3s, im.1p
	            	// and im.3p; everything else uses stem + "c". Stem "cono" with "zc.cer" gives
	            	// "conozco", "conozca", "conoces" and "conocido".
	            	String vs = verbStem + (param.equals("zc.cer") ? "zc" : "z");
	            	String vs1 = verbStem + "c";
	            	String pp = part == null ? vs1 + "ido" : part;
	            	
	            	// present
	            	String[] ss = Conjugator.splitCommas(erTemplates[3]);
					if (pronouns[0] != null) morphMap.put(formKeys[3][0], String.format(ss[0], vs, vs));
					
					// subjunctive
					ss = Conjugator.splitCommas(erTemplates[8]);
					if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], vs, vs));
					if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], vs, vs));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], vs, vs));
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], vs, vs));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], vs, vs));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], vs, vs));
					// imperative
					ss = Conjugator.splitCommas(erTemplates[10]);
					if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], vs, vs));
					if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], vs, vs));
					if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], vs, vs));
					
	            	return buildTenseList(erTemplates, verb, vs1, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("cir")) {
	            	// Same for -ir, with "z" only: stem "espar" gives "esparzo", "esparza",
	            	// "esparces" and "esparcido".
	            	String vs = verbStem + "z";
	            	String vs1 = verbStem + "c";
	            	String pp = part == null ? vs1 + "ido" : part;
	            	
	            	// present
					String[] ss = Conjugator.splitCommas(irTemplates[3]);
					if (pronouns[0] != null) morphMap.put(formKeys[3][0], String.format(ss[0], vs, vs));
					
					// subjunctive
					ss = Conjugator.splitCommas(irTemplates[8]);
					if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], vs, vs));
					if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], vs, vs));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], vs, vs));
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], vs, vs));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], vs, vs));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], vs, vs));
					// imperative
					ss = Conjugator.splitCommas(irTemplates[10]);
					if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], vs, vs));
					if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], vs, vs));
					if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], vs, vs));
					
	            	return buildTenseList(irTemplates, verb, vs1, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("-ie-ue-.er")) {
	            	// Two-stem -er verbs, built like the -ar two-stem branch; nexo "c" is
	            	// respelled to z before a, á and o. Stems "tor" and "tuer" with nexo "c" give
	            	// "tuerzo", "tuerces/torcés" and "torcido".
	            	verbStem2 = remaining.get(1);
                    String[] mtl = erTemplates;
                    if (nexo != null) {
                        mtl = new String[erTemplates.length];
                        for (int i = 0; i < erTemplates.length; i++) {
                        	mtl[i] = erTemplates[i].replace("$s", "$s" + nexo);
                            if (nexo.equals("c")) {
                                mtl[i] = mtl[i].replace("$s" + nexo + "a", "$sza").replace("$s" + nexo + "á", "$szá")
                                	.replace("$s" + nexo + "o", "$szo");
                            }
                        }
                        if (part == null) part = verbStem + nexo + "ido";
                    } else if (part == null) part = verbStem + "ido";
                    String[] ss = Conjugator.splitCommas(mtl[3]);
                    if (pronouns[0] != null) morphMap.put(formKeys[3][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[3][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[2] != null) morphMap.put(formKeys[3][2], String.format(ss[2], verbStem2, verbStem));
                    if (pronouns[5] != null) morphMap.put(formKeys[3][5], String.format(ss[5], verbStem2, verbStem));
                    ss = Conjugator.splitCommas(mtl[8]);
                    if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], verbStem2, verbStem));
                    if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], verbStem2, verbStem));
                    if (remaining.size() > 2) verbStem2 = remaining.get(2);
                    ss = Conjugator.splitCommas(mtl[10]);
                    if (pronouns[0] != null) morphMap.put(formKeys[10][0], String.format(ss[0], verbStem2, verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], verbStem2, verbStem));
                    if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], verbStem2, verbStem));
                    return buildTenseList(mtl, verb, verbStem, part, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("-ie-i-ue-u-.ir")) {
                    // Verbs with two changed stems. remaining[1], e.g. "sient", serves stressed
                    // present, subjunctive singular/3p and imperative forms. remaining[2], e.g.
                    // "sint", serves the gerund, preterite 3s/3p, subjunctive 1p/2p, imperfect
                    // subjunctive and im.1p, so at least three bare segments are required. Nexo
                    // "g" is respelled to j before a, á and o.
                    String[] mtl = irTemplates;
                    if (nexo != null) {
                        mtl = new String[irTemplates.length];
                        for (int i = 0; i < irTemplates.length; i++) {
                        	mtl[i] = irTemplates[i].replace("$s", "$s" + nexo);
                            if (nexo.equals("g")) {
                            	mtl[i] = mtl[i].replace("$s" + nexo + "a", "$sja").replace("$s" + nexo + "á", "$sjá")
                            		.replace("$s" + nexo + "o", "$sjo");
                            }
                        }
                        if (part == null) part = verbStem + nexo + "ido";
                    } else if (part == null) part = verbStem + "ido";
                    String[] ss = Conjugator.splitCommas(mtl[1]);
                    // The gerund override is written regardless of pronouns: second stem "sint"
                    // gives "sintiendo".
                    morphMap.put(formKeys[1][0], String.format(ss[0], remaining.get(2), verbStem));
                    ss = Conjugator.splitCommas(mtl[3]);
                    // "%1$ses/%2$sís" with "sient" and the regular stem "sent" gives
                    // "sientes/sentís".
                    if (pronouns[0] != null) morphMap.put(formKeys[3][0], String.format(ss[0], remaining.get(1), verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[3][1], String.format(ss[1], remaining.get(1), verbStem));
                    if (pronouns[2] != null) morphMap.put(formKeys[3][2], String.format(ss[2], remaining.get(1), verbStem));
                    if (pronouns[5] != null) morphMap.put(formKeys[3][5], String.format(ss[5], remaining.get(1), verbStem));
                    ss = Conjugator.splitCommas(mtl[5]);
					// Preterite 3s and 3p take the second stem: "sintió", "sintieron".
					if (pronouns[2] != null) morphMap.put(formKeys[5][2], String.format(ss[2], remaining.get(2), verbStem));
					if (pronouns[5] != null) morphMap.put(formKeys[5][5], String.format(ss[5], remaining.get(2), verbStem));
					ss = Conjugator.splitCommas(mtl[8]);
					// Here %2$s is the second stem rather than the regular one, so the 2s reads
					// "sientas/sintás".
					if (pronouns[0] != null) morphMap.put(formKeys[8][0], String.format(ss[0], remaining.get(1),
						remaining.get(2)));
					if (pronouns[1] != null) morphMap.put(formKeys[8][1], String.format(ss[1], remaining.get(1),
						remaining.get(2)));
					if (pronouns[2] != null) morphMap.put(formKeys[8][2], String.format(ss[2], remaining.get(1),
						remaining.get(2)));
					if (pronouns[5] != null) morphMap.put(formKeys[8][5], String.format(ss[5], remaining.get(1),
						remaining.get(2)));
					// Subjunctive 1p and 2p take the second stem: "sintamos", "sintáis".
					if (pronouns[3] != null) morphMap.put(formKeys[8][3], String.format(ss[3], remaining.get(2), verbStem));
					if (pronouns[4] != null) morphMap.put(formKeys[8][4], String.format(ss[4], remaining.get(2), verbStem));
					// Every imperfect subjunctive person uses the second stem, e.g.
					// "sintiera/sintiese".
					ss = Conjugator.splitCommas(mtl[9]);
					for (int i = 0; i < 6; i++)
                        if (pronouns[i] != null)
                            morphMap.put(formKeys[9][i], String.format(ss[i], remaining.get(2), verbStem));
                    ss = Conjugator.splitCommas(mtl[10]);
                    if (pronouns[0] != null) morphMap.put(formKeys[10][0], String.format(ss[0], remaining.get(1), verbStem));
                    if (pronouns[1] != null) morphMap.put(formKeys[10][1], String.format(ss[1], remaining.get(1), verbStem));
                    if (pronouns[4] != null) morphMap.put(formKeys[10][4], String.format(ss[4], remaining.get(1), verbStem));
                    // im.1p uses the second stem, giving "sintamos", while im.2s gives
                    // "siente/sentí".
                    if (pronouns[2] != null) morphMap.put(formKeys[10][2], String.format(ss[2], remaining.get(2), verbStem));
                    return buildTenseList(mtl, verb, verbStem, part, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("uir")) {
                    // The templates already carry the y forms; only the participle default is set
                    // here.
                    String pp = part == null ? verbStem + "ido" : part;
                    return buildTenseList(uirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else if (param.equals("ñir")) {
                    // The templates already drop the i; only the participle default is set here.
                    String pp = part == null ? verbStem + "ido" : part;
                    return buildTenseList(nirTemplates, verb, verbStem, pp, morphMap, reflexive, impersonal, pronouns, isArgentinian, noThrow);
	            } else {
	            	// Unknown paradigm code: null in noThrow mode, otherwise an exception naming
	            	// the whole descriptor.
	            	if (noThrow)
	            		return null;
	            	throw new IllegalArgumentException("invalid modifier: " + morph);
	            }
            }
        }
	}
	
	/**
	 * Turns one template set plus overrides into the ordered entry list. The gerund override is
	 * applied here; for the other tenses the override map and the matching formKeys row go to
	 * buildConjugationText. The imperative steps modify the caller's map in place.
	 */
	protected static List<ConjugationEntry> buildTenseList(String[] mtl, String verb, String verbStem,
			String pastParticiple, TreeMap<String, String> morphMap, boolean reflTense, String impersonalForm,
			String[] pronouns, boolean isArgentinian, boolean noResults) {
		
		// Dry-run mode used by exists: no text is built.
		if (noResults)
			return SpanishConjugator.noResults;
		
		List<ConjugationEntry> ctl = new ArrayList<ConjugationEntry>();
		String ss;
		
		// infinitive and gerund do not distinguish person and number
		ss = mtl[0].replace("%1$s", verbStem);
		// The infinitive entry puts the simple and perfect infinitives on separate lines, with
		// "se" for reflexive verbs, so stem "cant" gives "cantarse\nhaberse cantado\n". It comes
		// from the template only, never from the override map.
		String ts = (reflTense ? ss + "se\nhaberse " : ss + "\nhaber ") + pastParticiple;
		ctl.add(new ConjugationEntry(tenseNames[0], ts + "\n"));
		ss = mtl[1].replace("%1$s", verbStem);
		// A "ger" override, such as the one the two-stem -ir branch writes, replaces the template
		// gerund.
		if (morphMap != null) {
			String str = morphMap.get(formKeys[1][0]);
			if (str != null)
				ss = str;		
		}
		ts = (reflTense ? ss + "se" : ss) + (reflTense ? "\nhabiéndose " : "\nhabiendo ") + pastParticiple;
		ctl.add(new ConjugationEntry(tenseNames[1], ts + "\n"));
		
		// The participle entry carries no pronoun, reflexive or not.
		ctl.add(new ConjugationEntry(tenseNames[2], pastParticiple + "\n"));
		
		// simple tenses first
		for (int i = 3; i < 8; i++) {
			// Rows 3 to 7, present through conditional, go through the shared text builder with
			// their own formKeys row.
			ctl.add(new ConjugationEntry(tenseNames[i], buildConjugationText(mtl[i], verb, verbStem, verbStem,
				morphMap, formKeys[i], pronouns, null, true, 0, isArgentinian, false, false)));
		}
		
		// compound tenses come after the simple tenses
		for (int i = 0; i < haberPerfectTenses.length; i++) {
			// Compound rows depend only on the participle and pronoun set; the stem argument plays
			// no part in their text.
			ctl.add(new ConjugationEntry(compoundTenseNames[i], formatFormsText(haberPerfectTenses[i],
				verbStem, pastParticiple, pronouns, isArgentinian)));
		}
		
		// now simple subjunctives
		for (int i = 8; i < 10; i++) {
			ctl.add(new ConjugationEntry(tenseNames[i], buildConjugationText(mtl[i], verb, verbStem, verbStem,
				morphMap, formKeys[i], pronouns, null, true, 0, isArgentinian, false, false)));
		}
		
		// now compound subjunctives
		for (int i = 0; i < haberPerfectSubjunctive.length; i++) {
			ctl.add(new ConjugationEntry(compoundSubjunctiveNames[i], formatFormsText(haberPerfectSubjunctive[i],
				verbStem, pastParticiple, pronouns, isArgentinian)));
		}
		
		// all done for impersonal verbs
		if (impersonalForm != null)
			return ctl;
		
		// use subjunctive forms for imperative
		if (morphMap != null) {
			// Impersonal verbs have already returned without an imperative. Otherwise missing
			// im.3s, im.1p and im.3p are copied from the present subjunctive overrides, so a stem
			// or spelling change stored for the subjunctive also reaches those imperative forms.
			String impv = morphMap.get("s.p.3s");
			if (impv != null && morphMap.get("im.3s") == null) {
				morphMap.put("im.3s", impv);
			}
			impv = morphMap.get("s.p.1p");
			if (impv != null && morphMap.get("im.1p") == null) {
				morphMap.put("im.1p", impv);
			}
			impv = morphMap.get("s.p.3p");
			if (impv != null && morphMap.get("im.3p") == null) {
				morphMap.put("im.3p", impv);
			}
		}
		
		// For reflexive verbs the 1p and 2p imperatives are stored without their last letter when
		// the template form ends in "s" or "d": with stem "cant", "%1$semos" becomes "cantemo" and
		// "%1$sad" becomes "canta".
		if (reflTense) {
			String[] str = Conjugator.splitCommas(mtl[10]);
			if (str[2].endsWith("s")) {
				if (morphMap == null)
					morphMap = new TreeMap<String, String>();
				// An existing im.1p override, such as one copied from the subjunctive, is trimmed
				// in place of the template form.
				String impp = morphMap.get("im.1p");
				if (impp == null)
					impp = String.format(str[2], verbStem, verbStem);
				morphMap.put(formKeys[10][2], impp.substring(0, impp.length() - 1)); // trim 's'
			}
			if (str[3].endsWith("d")) {
				if (morphMap == null)
					morphMap = new TreeMap<String, String>();
				// The 2p form is always rebuilt from the template, so an im.2p override is
				// replaced here.
				String impp = String.format(str[3], verbStem, verbStem);
				morphMap.put(formKeys[10][3], impp.substring(0, impp.length() - 1)); // trim 'd'
			}
		}
		// Imperative text uses builder flags that differ from those of the other tenses.
		ctl.add(new ConjugationEntry(tenseNames[10], buildConjugationText(mtl[10], verb, verbStem, verbStem,
			morphMap, formKeys[10], pronouns, null, false, 1, isArgentinian, false, false)));
		
		// For non-impersonal verbs the list ends with the imperative, the 16th entry, matching
		// getTenseLabels.
		return ctl;
	}
	
	/**
	 * Emits one line for each comma-separated form whose pronoun slot is non-null, with $pp
	 * replaced by the participle. With vos false, a non-empty pronoun prefixes the line and
	 * slashes become " / "; with vos true, no pronoun is printed and slashes become "|". Example:
	 * "he $pp,has $pp,..." with "cantado" and pronominalPronouns gives "me he cantado\nte has
	 * cantado\n...".
	 */
	private static String formatFormsText(String mtl, String verbStem, String pp, String[] pronouns, boolean vos) {
		StringBuilder buffer = new StringBuilder(64);
		int index;
		int start = 0;
		// Manual comma scan: start marks the current form and end the next comma. After the last
		// form index is -1, which ends the loop; a template with no comma yields one form.
		int end = mtl.indexOf(',');
		String ss;
		int formIndex = 0;
		while (start != -1) {
			if (end != -1) {
				ss = mtl.substring(start, end);
				index = ++end;
				end = mtl.indexOf(',', end);
	    	} else {
	    		ss = mtl.substring(start);
	    		index = -1;
	    	}
			// formIndex advances for skipped forms too, keeping each form aligned with its pronoun
			// slot; the pronoun array needs an entry for every form.
			if (pronouns[formIndex] != null) {
				if (! vos && pronouns[formIndex].length() > 0)
    				buffer.append(pronouns[formIndex]).append(" ");
				if (vos)
					buffer.append(ss.replace("$pp", pp).replace("/", "|"));
				else
					buffer.append(ss.replace("$pp", pp).replace("/", " / "));
				buffer.append('\n');
			}
			++formIndex;
			start = index;
		}
		return buffer.toString();
	}
	
}
