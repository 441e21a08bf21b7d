/*
 * Supplies a fixed table of time-zone grouping data as a Java resource bundle, keyed by strings of
 * the form time.zone.<kind>.<name>.dnt. Five kinds of key appear: single_country_code (one empty
 * string per region group), representatives (the zone IDs that stand for one region group),
 * members (the zone IDs gathered under one representative), representative (the representative
 * zone ID for one member), and groups (the region group IDs a representative belongs to). The
 * lowercased last segment of a representative's zone ID names its members and groups keys. For
 * example, America/Halifax links to time.zone.members.halifax.dnt and
 * time.zone.groups.halifax.dnt.
 */
package com.amazon.i18nadapter.internal.timezone.resources;

import com.amazon.i18nadapter.internal.timezone.TimeZoneGroupInternal;

import java.util.ListResourceBundle;

/**
 * Holds no state of its own beyond the shared static table. The ListResourceBundle machinery
 * handles lookups such as getObject and getStringArray once it has read that table through
 * getContents. Values differ in type by key kind, so a caller must use an accessor that matches
 * the kind. Calling getString on a members key fails with a ClassCastException, because its value
 * is a String array rather than a String.
 */
public class TimeZoneGroupDataDNT  extends ListResourceBundle {
 
/**
 * Each row is a key and its value. Representative rows map, for example, moncton, thule and
 * glace_bay to America/Halifax, and all three of those zones sit in the halifax members array. A
 * representative can appear in more than one region list: America/Santo_Domingo is in both the
 * north_america and south_america lists, and its groups row names both NORTH_AMERICA and
 * SOUTH_AMERICA. Asia/Nicosia and Europe/Istanbul are shared between the europe and asia lists in
 * the same way. If you add a zone, update the members, representative, representatives and groups
 * rows together so these links stay consistent.
 */
private static final Object[][] CONTENTS = {
	{"time.zone.single_country_code.africa.dnt", ""},
	{"time.zone.single_country_code.antarctica.dnt", ""},
	{"time.zone.single_country_code.asia.dnt", ""},
	{"time.zone.single_country_code.atlantic_ocean.dnt", ""},
	{"time.zone.single_country_code.australia.dnt", ""},
	{"time.zone.single_country_code.europe.dnt", ""},
	{"time.zone.single_country_code.indian_ocean.dnt", ""},
	{"time.zone.single_country_code.north_america.dnt", ""},
	{"time.zone.single_country_code.pacific_ocean.dnt", ""},
	{"time.zone.single_country_code.south_america.dnt", ""},

	{"time.zone.representatives.north_america.dnt",
	new String[]{
	"America/Danmarkshavn",
	"America/Godthab",
	"America/Scoresbysund",
	"America/Miquelon",
	"America/St_Johns",
	"America/Blanc-Sablon",
	"America/Goose_Bay",
	"America/Halifax",
	"America/Santo_Domingo",
	"America/Cancun",
	"America/Coral_Harbour",
	"America/Grand_Turk",
	"America/Havana",
	"America/Nassau",
	"America/New_York",
	"America/Panama",
	"America/Port-au-Prince",
	"America/Toronto",
	"America/Bahia_Banderas",
	"America/Chicago",
	"America/Chihuahua",
	"America/Guatemala",
	"America/Mexico_City",
	"America/North_Dakota/Beulah",
	"America/Ojinaga",
	"America/Winnipeg",
	"America/Ciudad_Juarez",
	"America/Dawson_Creek",
	"America/Denver",
	"America/Edmonton",
	"America/Fort_Nelson",
	"America/Mazatlan",
	"America/Phoenix",
	"America/Whitehorse",
	"America/Los_Angeles",
	"America/Vancouver",
	"America/Anchorage",
	"America/Metlakatla",
	"America/Adak",
	"Pacific/Honolulu"}},
	
	{"time.zone.members.danmarkshavn.dnt", new String[] {"America/Danmarkshavn"}},
	{"time.zone.members.godthab.dnt", new String[] {"America/Godthab"}},
	{"time.zone.members.scoresbysund.dnt", new String[] {"America/Scoresbysund"}},
	{"time.zone.members.miquelon.dnt", new String[] {"America/Miquelon"}},
	{"time.zone.members.st_johns.dnt", new String[] {"America/St_Johns"}},
	{"time.zone.members.blanc-sablon.dnt", new String[] {"America/Blanc-Sablon"}},
	{"time.zone.members.goose_bay.dnt", new String[] {"America/Goose_Bay"}},

	{"time.zone.members.halifax.dnt",
		new String[] {
		"America/Thule",
		"America/Glace_Bay",
		"America/Moncton",
		"America/Halifax"}},

	{"time.zone.members.santo_domingo.dnt",
		new String[] {
		"America/Santo_Domingo",
		"America/Puerto_Rico",
		"America/Tortola",
		"America/St_Thomas",
		"America/Anguilla",
		"America/Marigot",
		"America/Lower_Princes",
		"America/St_Barthelemy",
		"America/St_Kitts",
		"America/Antigua",
		"America/Montserrat",
		"America/Guadeloupe",
		"America/Dominica",
		"America/Martinique",
		"America/St_Lucia",
		"America/St_Vincent",
		"America/Barbados",
		"America/Aruba",
		"America/Curacao",
		"America/Kralendijk",
		"America/Grenada",
		"America/Port_of_Spain"}},

	{"time.zone.members.cancun.dnt", new String[] {"America/Cancun"}},
	{"time.zone.members.coral_harbour.dnt", new String[] {"America/Coral_Harbour"}},
	{"time.zone.members.grand_turk.dnt", new String[] {"America/Grand_Turk"}},
	{"time.zone.members.havana.dnt", new String[] {"America/Havana"}},
	{"time.zone.members.nassau.dnt", new String[] {"America/Nassau"}},

	{"time.zone.members.new_york.dnt",
		new String[] {
		"America/Detroit",
		"America/Indiana/Winamac",
		"America/New_York",
		"America/Indianapolis",
		"America/Indiana/Vevay",
		"America/Indiana/Vincennes",
		"America/Indiana/Petersburg",
		"America/Indiana/Marengo",
		"America/Louisville",
		"America/Kentucky/Monticello"}},
		
	{"time.zone.members.panama.dnt",
		new String[] {
		"America/Cayman",
		"America/Jamaica",
		"America/Panama"}},
		
	{"time.zone.members.port-au-prince.dnt", new String[] {"America/Port-au-Prince"}},
	
	{"time.zone.members.toronto.dnt",
		new String[] {
		"America/Iqaluit",
		"America/Toronto"}},
		
	{"time.zone.members.bahia_banderas.dnt", new String[] {"America/Bahia_Banderas"}},
	
	{"time.zone.members.chicago.dnt",
		new String[] {
		"America/North_Dakota/Center",
		"America/North_Dakota/New_Salem",
		"America/Menominee",
		"America/Chicago",
		"America/Indiana/Knox",
		"America/Indiana/Tell_City",
		"America/Matamoros"}},
		
	{"time.zone.members.chihuahua.dnt", new String[] {"America/Chihuahua"}},
	
	{"time.zone.members.guatemala.dnt",
		new String[] {
		"America/Regina",
		"America/Swift_Current",
		"America/Belize",
		"America/Guatemala",
		"America/Tegucigalpa",
		"America/El_Salvador",
		"America/Managua",
		"America/Costa_Rica"}},
		
	{"time.zone.members.mexico_city.dnt",
		new String[] {
		"America/Monterrey",
		"America/Merida",
		"America/Mexico_City"}},
		
	{"time.zone.members.beulah.dnt", new String[] {"America/North_Dakota/Beulah"}},
	{"time.zone.members.ojinaga.dnt", new String[] {"America/Ojinaga"}},
	
	{"time.zone.members.winnipeg.dnt",
		new String[] {	
		"America/Resolute",
		"America/Rankin_Inlet",
		"America/Winnipeg"}},
	
	{"time.zone.members.ciudad_juarez.dnt", new String[] {"America/Ciudad_Juarez"}},
	
	{"time.zone.members.dawson_creek.dnt",
		new String[] {
		"America/Dawson_Creek",
		"America/Creston"}},
	
	{"time.zone.members.denver.dnt",
		new String[] {
		"America/Boise",
		"America/Denver"}},
		
	{"time.zone.members.edmonton.dnt",
		new String[] {
		"America/Cambridge_Bay",
		"America/Inuvik",
		"America/Edmonton"}},
		
	{"time.zone.members.fort_nelson.dnt", new String[] {"America/Fort_Nelson"}},
	{"time.zone.members.mazatlan.dnt", new String[] {"America/Mazatlan"}},
	
	{"time.zone.members.phoenix.dnt",
		new String[] {
		"America/Phoenix",
		"America/Hermosillo"}},
		
	{"time.zone.members.whitehorse.dnt",
		new String[] {
		"America/Dawson",
		"America/Whitehorse"}},
		
	{"time.zone.members.los_angeles.dnt",
		new String[] {
		"America/Los_Angeles",
		"America/Tijuana"}},
		
	{"time.zone.members.vancouver.dnt", new String[] {"America/Vancouver"}},
	
	{"time.zone.members.anchorage.dnt",
		new String[] {
		"America/Nome",
		"America/Anchorage",
		"America/Yakutat",
		"America/Juneau",
		"America/Sitka"}},
		
	{"time.zone.members.metlakatla.dnt", new String[] {"America/Metlakatla"}},
	{"time.zone.members.adak.dnt", new String[] {"America/Adak"}},
	
	{"time.zone.representatives.south_america.dnt",
		new String[] {
		"America/Noronha",
		"America/Araguaina",
		"America/Asuncion",
		"America/Bahia",
		"America/Buenos_Aires",
		"America/Montevideo",
		"America/Punta_Arenas",
		"America/Sao_Paulo",
		"America/Campo_Grande",
		"America/Caracas",
		"America/La_Paz",
		"America/Santiago",
		"America/Santo_Domingo",
		"America/Grand_Turk",
		"America/Havana",
		"America/Lima",
		"America/Nassau",
		"America/Panama",
		"America/Port-au-Prince",
		"America/Rio_Branco"}},

	{"time.zone.members.noronha.dnt", new String[] {"America/Noronha"}},
	{"time.zone.members.araguaina.dnt", new String[] {"America/Araguaina"}},
	{"time.zone.members.asuncion.dnt", new String[] {"America/Asuncion"}},
	{"time.zone.members.bahia.dnt", new String[] {"America/Bahia"}},

	{"time.zone.members.buenos_aires.dnt",
		new String[] {
		"America/Paramaribo",
		"America/Cayenne",
		"America/Belem",
		"America/Santarem",
		"America/Fortaleza",
		"America/Recife",
		"America/Maceio",
		"America/Jujuy",
		"America/Argentina/Salta",
		"America/Argentina/Tucuman",
		"America/Catamarca",
		"America/Argentina/La_Rioja",
		"America/Cordoba",
		"America/Argentina/San_Juan",
		"America/Mendoza",
		"America/Argentina/San_Luis",
		"America/Buenos_Aires",
		"America/Argentina/Rio_Gallegos",
		"America/Argentina/Ushuaia"}},
		
	{"time.zone.members.montevideo.dnt", new String[] {"America/Montevideo"}},
	{"time.zone.members.punta_arenas.dnt", new String[] {"America/Punta_Arenas"}},
	{"time.zone.members.sao_paulo.dnt", new String[] {"America/Sao_Paulo"}},

	{"time.zone.members.campo_grande.dnt",
		new String[] {
		"America/Cuiaba",
		"America/Campo_Grande"}},
		
	{"time.zone.members.caracas.dnt", new String[] {"America/Caracas"}},
	
	{"time.zone.members.la_paz.dnt",
		new String[] {
		"America/Guyana",
		"America/Boa_Vista",
		"America/Manaus",
		"America/Porto_Velho",
		"America/La_Paz"}},

	{"time.zone.members.santiago.dnt", new String[] {"America/Santiago"}},

	{"time.zone.members.lima.dnt",
		new String[] {
		"America/Bogota",
		"America/Guayaquil",
		"America/Lima"}},

	{"time.zone.members.rio_branco.dnt",
		new String[] {
		"America/Eirunepe",
		"America/Rio_Branco"}},
		
	{"time.zone.representatives.atlantic_ocean.dnt",
		new String[] {
		"Atlantic/Canary",
		"Atlantic/Reykjavik",
		"Atlantic/Azores",
		"Atlantic/Cape_Verde",
		"Atlantic/South_Georgia",
		"Atlantic/Stanley",
		"Atlantic/Bermuda"}},
	
	{"time.zone.members.canary.dnt",
		new String[] {
		"Atlantic/Faeroe",
		"Atlantic/Madeira",
		"Atlantic/Canary"}},
		
	{"time.zone.members.reykjavik.dnt",
		new String[] {
		"Atlantic/Reykjavik",
		"Atlantic/St_Helena"}},
		
	{"time.zone.members.azores.dnt", new String[] {"Atlantic/Azores"}},
	{"time.zone.members.cape_verde.dnt", new String[] {"Atlantic/Cape_Verde"}},
	{"time.zone.members.south_georgia.dnt", new String[] {"Atlantic/South_Georgia"}},
	{"time.zone.members.stanley.dnt", new String[] {"Atlantic/Stanley"}},
	{"time.zone.members.bermuda.dnt", new String[] {"Atlantic/Bermuda"}},
	
	{"time.zone.representatives.europe.dnt",
		new String[] {
		"Europe/Samara",
		"Europe/Saratov",
		"Europe/Ulyanovsk",
		"Europe/Istanbul",
		"Europe/Minsk",
		"Europe/Moscow",
		"Europe/Simferopol",
		"Europe/Volgograd",
		"Europe/Athens",
		"Asia/Nicosia",
		"Europe/Chisinau",
		"Europe/Kaliningrad",
		"Europe/Paris",
		"Europe/Dublin",
		"Europe/London"}},

	{"time.zone.members.samara.dnt", new String[] {"Europe/Samara"}},
	{"time.zone.members.saratov.dnt", new String[] {"Europe/Saratov"}},

	{"time.zone.members.ulyanovsk.dnt",
		new String[] {
		"Europe/Ulyanovsk",
		"Europe/Astrakhan"}},

	{"time.zone.members.istanbul.dnt", new String[] {"Europe/Istanbul"}},
	{"time.zone.members.minsk.dnt", new String[] {"Europe/Minsk"}},

	{"time.zone.members.moscow.dnt",
		new String[] {
		"Europe/Kirov",
		"Europe/Moscow"}},

	{"time.zone.members.simferopol.dnt", new String[] {"Europe/Simferopol"}},
	{"time.zone.members.volgograd.dnt", new String[] {"Europe/Volgograd"}},

	{"time.zone.members.athens.dnt",
		new String[] {
		"Europe/Helsinki",
		"Europe/Mariehamn",
		"Europe/Tallinn",
		"Europe/Riga",
		"Europe/Vilnius",
		"Europe/Kiev",
		"Europe/Bucharest",
		"Europe/Sofia",
		"Europe/Athens"}},

	{"time.zone.members.chisinau.dnt",	new String[] {"Europe/Chisinau"}},
	{"time.zone.members.kaliningrad.dnt", new String[] {"Europe/Kaliningrad"}},
	
	{"time.zone.members.paris.dnt",
		new String[] {
		"Arctic/Longyearbyen",
		"Europe/Oslo",
		"Europe/Stockholm",
		"Europe/Copenhagen",
		"Europe/Berlin",
		"Europe/Amsterdam",
		"Europe/Warsaw",
		"Europe/Brussels",
		"Europe/Prague",
		"Europe/Luxembourg",
		"Europe/Paris",
		"Europe/Vienna",
		"Europe/Bratislava",
		"Europe/Busingen",
		"Europe/Budapest",
		"Europe/Zurich",
		"Europe/Vaduz",
		"Europe/Ljubljana",
		"Europe/Zagreb",
		"Europe/Belgrade",
		"Europe/San_Marino",
		"Europe/Sarajevo",
		"Europe/Monaco",
		"Europe/Andorra",
		"Europe/Podgorica",
		"Europe/Skopje",
		"Europe/Vatican",
		"Europe/Rome",
		"Europe/Tirane",
		"Europe/Madrid",
		"Europe/Gibraltar",
		"Europe/Malta"}},

	{"time.zone.members.dublin.dnt",  new String[] {"Europe/Dublin"}},

	{"time.zone.members.london.dnt",
		new String[] {
		"Europe/Isle_of_Man",
		"Europe/London",
		"Europe/Guernsey",
		"Europe/Jersey",
		"Europe/Lisbon"}},

	{"time.zone.representatives.africa.dnt",
		new String[] {
		"Africa/Nairobi",
		"Africa/Cairo",
		"Africa/Johannesburg",
		"Africa/Juba",
		"Africa/Khartoum",
		"Africa/Tripoli",
		"Africa/Windhoek",
		"Africa/Ceuta",
		"Africa/Lagos",
		"Africa/Abidjan",
		"Africa/Casablanca",
		"Africa/Sao_Tome"}},

	{"time.zone.members.nairobi.dnt",
		new String[] {
		"Africa/Asmera",
		"Africa/Djibouti",
		"Africa/Addis_Ababa",
		"Africa/Mogadishu",
		"Africa/Kampala",
		"Africa/Nairobi",
		"Africa/Dar_es_Salaam"}},

	{"time.zone.members.cairo.dnt", new String[] {"Africa/Cairo"}},

	{"time.zone.members.johannesburg.dnt",
		new String[] {
		"Africa/Kigali",
		"Africa/Bujumbura",
		"Africa/Lubumbashi",
		"Africa/Lusaka",
		"Africa/Blantyre",
		"Africa/Harare",
		"Africa/Gaborone",
		"Africa/Maputo",
		"Africa/Johannesburg",
		"Africa/Mbabane",
		"Africa/Maseru"}},
		
	{"time.zone.members.juba.dnt", new String[] {"Africa/Juba"}},
	{"time.zone.members.khartoum.dnt", new String[] {"Africa/Khartoum"}},
	{"time.zone.members.tripoli.dnt", new String[] {"Africa/Tripoli"}},
	{"time.zone.members.windhoek.dnt", new String[] {"Africa/Windhoek"}},
	{"time.zone.members.ceuta.dnt", new String[] {"Africa/Ceuta"}},
	
	{"time.zone.members.lagos.dnt",
		new String[] {
		"Africa/Tunis",
		"Africa/Algiers",
		"Africa/Niamey",
		"Africa/Ndjamena",
		"Africa/Porto-Novo",
		"Africa/Lagos",
		"Africa/Bangui",
		"Africa/Douala",
		"Africa/Malabo",
		"Africa/Libreville",
		"Africa/Brazzaville",
		"Africa/Kinshasa",
		"Africa/Luanda"}},

	{"time.zone.members.abidjan.dnt",
		new String[] {
		"Africa/Nouakchott",
		"Africa/Dakar",
		"Africa/Banjul",
		"Africa/Bamako",
		"Africa/Ouagadougou",
		"Africa/Bissau",
		"Africa/Conakry",
		"Africa/Freetown",
		"Africa/Monrovia",
		"Africa/Lome",
		"Africa/Accra",
		"Africa/Abidjan"}},
		
	{"time.zone.members.casablanca.dnt", new String[] {"Africa/Casablanca", "Africa/El_Aaiun"}},
	{"time.zone.members.sao_tome.dnt", new String[] {"Africa/Sao_Tome"}},

	{"time.zone.representatives.indian_ocean.dnt",
		new String[] {
		"Indian/Christmas",
		"Indian/Cocos",
		"Indian/Chagos",
		"Indian/Maldives",
		"Indian/Mauritius",
		"Indian/Antananarivo"}},

	{"time.zone.members.christmas.dnt", new String[] {"Indian/Christmas"}},
	{"time.zone.members.cocos.dnt", new String[] {"Indian/Cocos"}},
	{"time.zone.members.chagos.dnt", new String[] {"Indian/Chagos"}},
	{"time.zone.members.maldives.dnt", new String[] {"Indian/Maldives", "Indian/Kerguelen"}},
	
	{"time.zone.members.mauritius.dnt",
		new String[] {
		"Indian/Mahe",
		"Indian/Mauritius",
		"Indian/Reunion"}},

	{"time.zone.members.antananarivo.dnt",
		new String[] {
		"Indian/Comoro",
		"Indian/Mayotte",
		"Indian/Antananarivo"}},

	{"time.zone.representatives.asia.dnt",
		new String[] {
		"Asia/Kamchatka",
		"Asia/Magadan",
		"Asia/Sakhalin",
		"Asia/Srednekolymsk",
		"Asia/Ust-Nera",
		"Asia/Vladivostok",
		"Asia/Chita",
		"Asia/Khandyga",
		"Asia/Pyongyang",
		"Asia/Seoul",
		"Asia/Tokyo",
		"Asia/Yakutsk",
		"Asia/Irkutsk",
		"Asia/Shanghai",
		"Asia/Taipei",

		"Asia/Ulaanbaatar",
		"Asia/Barnaul",
		"Asia/Hovd",
		"Asia/Jakarta",
		"Asia/Krasnoyarsk",
		"Asia/Novokuznetsk",
		"Asia/Novosibirsk",
		"Asia/Tomsk",
		"Asia/Rangoon",
		"Asia/Dhaka",
		"Asia/Omsk",
		"Asia/Katmandu",

		"Asia/Calcutta",
		"Asia/Almaty",
		"Asia/Karachi",
		"Asia/Qyzylorda",
		"Asia/Yekaterinburg",
		"Asia/Kabul",
		"Asia/Baku",
		"Asia/Dubai",
		"Asia/Yerevan",
		"Asia/Tehran",
		"Asia/Amman",
		"Asia/Damascus",
		"Asia/Riyadh",
		"Asia/Beirut",
		"Asia/Famagusta",
		"Asia/Gaza",
		"Asia/Hebron",
		"Asia/Jerusalem",
		"Asia/Nicosia",
		"Europe/Istanbul"}},

	{"time.zone.members.kamchatka.dnt", new String[] {"Asia/Anadyr", "Asia/Kamchatka"}},
	{"time.zone.members.magadan.dnt", new String[] {"Asia/Magadan"}},
	{"time.zone.members.sakhalin.dnt", new String[] {"Asia/Sakhalin"}},
	{"time.zone.members.srednekolymsk.dnt", new String[] {"Asia/Srednekolymsk"}},
	{"time.zone.members.ust-nera.dnt", new String[] {"Asia/Ust-Nera"}},
	{"time.zone.members.vladivostok.dnt", new String[] {"Asia/Vladivostok"}},
	{"time.zone.members.chita.dnt", new String[] {"Asia/Chita"}},
	{"time.zone.members.khandyga.dnt", new String[] {"Asia/Khandyga"}},
	{"time.zone.members.pyongyang.dnt", new String[] {"Asia/Pyongyang"}},
	{"time.zone.members.seoul.dnt", new String[] {"Asia/Seoul"}},
	{"time.zone.members.tokyo.dnt", new String[] {"Asia/Tokyo", "Asia/Jayapura", "Asia/Dili"}},
	{"time.zone.members.yakutsk.dnt", new String[] {"Asia/Yakutsk"}},
	{"time.zone.members.irkutsk.dnt", new String[] {"Asia/Irkutsk"}},
	
	{"time.zone.members.shanghai.dnt",
		new String[] {
		"Asia/Shanghai",
		"Asia/Hong_Kong",
		"Asia/Macau",
		"Asia/Manila",
		"Asia/Brunei",
		"Asia/Kuala_Lumpur",
		"Asia/Kuching",
		"Asia/Singapore",
		"Asia/Makassar"}},

	{"time.zone.members.taipei.dnt", new String[] {"Asia/Taipei"}},
	{"time.zone.members.ulaanbaatar.dnt", new String[] {"Asia/Ulaanbaatar"}},
	{"time.zone.members.barnaul.dnt", new String[] {"Asia/Barnaul"}},
	{"time.zone.members.hovd.dnt", new String[] {"Asia/Hovd"}},
	
	{"time.zone.members.jakarta.dnt",
			new String[] {
			"Asia/Vientiane",
			"Asia/Bangkok",
			"Asia/Phnom_Penh",
			"Asia/Saigon",
			"Asia/Pontianak",
			"Asia/Jakarta"}},
	
	{"time.zone.members.krasnoyarsk.dnt", new String[] {"Asia/Krasnoyarsk"}},
	{"time.zone.members.novokuznetsk.dnt", new String[] {"Asia/Novokuznetsk"}},
	{"time.zone.members.novosibirsk.dnt", new String[] {"Asia/Novosibirsk"}},
	{"time.zone.members.tomsk.dnt", new String[] {"Asia/Tomsk"}},
	{"time.zone.members.rangoon.dnt", new String[] {"Asia/Rangoon"}},
	
	{"time.zone.members.dhaka.dnt",
			new String[] {
			"Asia/Urumqi",
			"Asia/Bishkek",
			"Asia/Thimphu",
			"Asia/Dhaka"}},
	
	{"time.zone.members.omsk.dnt", new String[] {"Asia/Omsk"}},
	{"time.zone.members.katmandu.dnt", new String[] {"Asia/Katmandu"}},
	{"time.zone.members.calcutta.dnt", new String[] {"Asia/Calcutta", "Asia/Colombo"}},

	{"time.zone.members.almaty.dnt",
			new String[] {
			"Asia/Qostanay",
			"Asia/Almaty"}},

	{"time.zone.members.karachi.dnt",
			new String[] {
			"Asia/Oral",
			"Asia/Aqtobe",
			"Asia/Atyrau",
			"Asia/Aqtau",
			"Asia/Tashkent",
			"Asia/Samarkand",
			"Asia/Dushanbe",
			"Asia/Ashgabat",
			"Asia/Karachi"}},
	
	{"time.zone.members.qyzylorda.dnt", new String[] {"Asia/Qyzylorda"}},
	{"time.zone.members.yekaterinburg.dnt", new String[] {"Asia/Yekaterinburg"}},
	{"time.zone.members.kabul.dnt", new String[] {"Asia/Kabul"}},
	{"time.zone.members.baku.dnt", new String[] {"Asia/Baku"}},

	{"time.zone.members.dubai.dnt",
			new String[] {
			"Asia/Tbilisi",
			"Asia/Dubai",
				"Asia/Muscat"}},

	{"time.zone.members.yerevan.dnt", new String[] {"Asia/Yerevan"}},
	{"time.zone.members.tehran.dnt", new String[] {"Asia/Tehran"}},
	{"time.zone.members.amman.dnt", new String[] {"Asia/Amman"}},
	{"time.zone.members.damascus.dnt", new String[] {"Asia/Damascus"}},

	{"time.zone.members.riyadh.dnt",
			new String[] {
			"Asia/Baghdad",
			"Asia/Kuwait",
			"Asia/Bahrain",
			"Asia/Qatar",
			"Asia/Riyadh",
			"Asia/Aden"}},

	{"time.zone.members.beirut.dnt", new String[] {"Asia/Beirut"}},
	{"time.zone.members.famagusta.dnt", new String[] {"Asia/Famagusta"}},
	{"time.zone.members.gaza.dnt", new String[] {"Asia/Gaza"}},
	{"time.zone.members.hebron.dnt", new String[] {"Asia/Hebron"}},
	{"time.zone.members.jerusalem.dnt", new String[] {"Asia/Jerusalem"}},
	{"time.zone.members.nicosia.dnt", new String[] {"Asia/Nicosia"}},

	{"time.zone.representatives.australia.dnt",
			new String[] {
			"Australia/Lord_Howe",
			"Australia/Brisbane",
			"Australia/Sydney",
			"Australia/Adelaide",
			"Australia/Darwin",
			"Australia/Eucla",
			"Australia/Perth"}},

	{"time.zone.members.lord_howe.dnt", new String[] {"Australia/Lord_Howe"}},

	{"time.zone.members.brisbane.dnt",
			new String[] {
			"Australia/Lindeman",
			"Australia/Brisbane"}},

	{"time.zone.members.sydney.dnt",
			new String[] {
			"Australia/Sydney",
			"Australia/Melbourne",
			"Australia/Hobart"}},

	{"time.zone.members.adelaide.dnt",
						new String[] {
						"Australia/Broken_Hill",
						"Australia/Adelaide"}},

	{"time.zone.members.darwin.dnt", new String[] {"Australia/Darwin"}},
	{"time.zone.members.eucla.dnt", new String[] {"Australia/Eucla"}},
	{"time.zone.members.perth.dnt", new String[] {"Australia/Perth"}},

	{"time.zone.representatives.pacific_ocean.dnt",
			new String[] {
			"Pacific/Kiritimati",
			"Pacific/Apia",
			"Pacific/Enderbury",
			"Pacific/Fakaofo",
			"Pacific/Tongatapu",
			"Pacific/Chatham",
			"Pacific/Auckland",
			"Pacific/Fiji",
			"Pacific/Tarawa",
			"Pacific/Bougainville",
			"Pacific/Norfolk",
			"Pacific/Noumea",
			"Pacific/Guam",
			"Pacific/Palau",
			"Pacific/Easter",
			"Pacific/Galapagos",
			"Pacific/Pitcairn",
			"Pacific/Gambier",
			"Pacific/Marquesas",
			"Pacific/Honolulu",
			"Pacific/Pago_Pago"}},

	{"time.zone.members.kiritimati.dnt", new String[] {"Pacific/Kiritimati"}},
	{"time.zone.members.apia.dnt", new String[] {"Pacific/Apia"}},
	{"time.zone.members.enderbury.dnt", new String[] {"Pacific/Enderbury"}},
	{"time.zone.members.fakaofo.dnt", new String[] {"Pacific/Fakaofo"}},
	{"time.zone.members.tongatapu.dnt", new String[] {"Pacific/Tongatapu"}},
	{"time.zone.members.chatham.dnt", new String[] {"Pacific/Chatham"}},
	{"time.zone.members.auckland.dnt", new String[] {"Pacific/Auckland"}},
	{"time.zone.members.fiji.dnt", new String[] {"Pacific/Fiji"}},

	{"time.zone.members.tarawa.dnt",
			new String[] {
			"Pacific/Wake",
			"Pacific/Kwajalein",
			"Pacific/Majuro",
			"Pacific/Tarawa",
			"Pacific/Nauru",
			"Pacific/Funafuti",
			"Pacific/Wallis"}},

	{"time.zone.members.bougainville.dnt", new String[] {"Pacific/Bougainville"}},
	{"time.zone.members.norfolk.dnt", new String[] {"Pacific/Norfolk"}},

	{"time.zone.members.noumea.dnt",
			new String[] {
			"Pacific/Ponape",
			"Pacific/Kosrae",
			"Pacific/Guadalcanal",
			"Pacific/Efate",
			"Pacific/Noumea"}},

	{"time.zone.members.guam.dnt",
			new String[] {
			"Pacific/Saipan",
			"Pacific/Guam",
			"Pacific/Truk",
			"Pacific/Port_Moresby"}},

	{"time.zone.members.palau.dnt", new String[] {"Pacific/Palau"}},
	{"time.zone.members.easter.dnt", new String[] {"Pacific/Easter"}},
	{"time.zone.members.galapagos.dnt", new String[] {"Pacific/Galapagos"}},
	{"time.zone.members.pitcairn.dnt", new String[] {"Pacific/Pitcairn"}},
	{"time.zone.members.gambier.dnt", new String[] {"Pacific/Gambier"}},
	{"time.zone.members.marquesas.dnt", new String[] {"Pacific/Marquesas"}},

	{"time.zone.members.honolulu.dnt",
			new String[] {
			"Pacific/Honolulu",
			"Pacific/Tahiti",
			"Pacific/Rarotonga"}},

	{"time.zone.members.pago_pago.dnt",
			new String[] {
			"Pacific/Midway",
			"Pacific/Pago_Pago",
			"Pacific/Niue"}},

	{"time.zone.representatives.antarctica.dnt",
			new String[] {
			"Antarctica/McMurdo",
			"Antarctica/DumontDUrville",
			"Antarctica/Macquarie",
			"Antarctica/Casey",
			"Antarctica/Davis",
			"Antarctica/Mawson",
			"Antarctica/Vostok",
			"Antarctica/Syowa",
			"Antarctica/Troll",
			"Antarctica/Palmer",
			"Antarctica/Rothera"}},


	{"time.zone.members.mcmurdo.dnt", new String[] {"Antarctica/McMurdo"}},
	{"time.zone.members.dumontdurville.dnt", new String[] {"Antarctica/DumontDUrville"}},
	{"time.zone.members.macquarie.dnt", new String[] {"Antarctica/Macquarie"}},
	{"time.zone.members.casey.dnt", new String[] {"Antarctica/Casey"}},
	{"time.zone.members.davis.dnt", new String[] {"Antarctica/Davis"}},
	{"time.zone.members.mawson.dnt", new String[] {"Antarctica/Mawson"}},
	{"time.zone.members.vostok.dnt", new String[] {"Antarctica/Vostok"}},
	{"time.zone.members.syowa.dnt", new String[] {"Antarctica/Syowa"}},
	{"time.zone.members.troll.dnt", new String[] {"Antarctica/Troll"}},
	{"time.zone.members.palmer.dnt", new String[] {"Antarctica/Palmer"}},
	{"time.zone.members.rothera.dnt", new String[] {"Antarctica/Rothera"}},
	{"time.zone.representative.danmarkshavn.dnt", "America/Danmarkshavn"},
	{"time.zone.representative.godthab.dnt", "America/Godthab"},
	{"time.zone.representative.scoresbysund.dnt", "America/Scoresbysund"},
	{"time.zone.representative.miquelon.dnt", "America/Miquelon"},
	{"time.zone.representative.st_johns.dnt", "America/St_Johns"},
	{"time.zone.representative.blanc-sablon.dnt", "America/Blanc-Sablon"},
	{"time.zone.representative.goose_bay.dnt", "America/Goose_Bay"},
	{"time.zone.representative.thule.dnt", "America/Halifax"},
	{"time.zone.representative.glace_bay.dnt", "America/Halifax"},
	{"time.zone.representative.moncton.dnt", "America/Halifax"},
	{"time.zone.representative.halifax.dnt", "America/Halifax"},
	{"time.zone.representative.santo_domingo.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.puerto_rico.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.tortola.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.st_thomas.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.anguilla.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.marigot.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.lower_princes.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.st_barthelemy.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.st_kitts.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.antigua.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.montserrat.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.guadeloupe.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.dominica.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.martinique.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.st_lucia.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.st_vincent.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.barbados.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.aruba.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.curacao.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.kralendijk.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.grenada.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.port_of_spain.dnt", "America/Santo_Domingo"},
	{"time.zone.representative.cancun.dnt", "America/Cancun"},
	{"time.zone.representative.coral_harbour.dnt", "America/Coral_Harbour"},
	{"time.zone.representative.grand_turk.dnt", "America/Grand_Turk"},
	{"time.zone.representative.havana.dnt", "America/Havana"},
	{"time.zone.representative.nassau.dnt", "America/Nassau"},
	{"time.zone.representative.detroit.dnt", "America/New_York"},
	{"time.zone.representative.winamac.dnt", "America/New_York"},
	{"time.zone.representative.new_york.dnt", "America/New_York"},
	{"time.zone.representative.indianapolis.dnt", "America/New_York"},
	{"time.zone.representative.vevay.dnt", "America/New_York"},
	{"time.zone.representative.vincennes.dnt", "America/New_York"},
	{"time.zone.representative.petersburg.dnt", "America/New_York"},
	{"time.zone.representative.marengo.dnt", "America/New_York"},
	{"time.zone.representative.louisville.dnt", "America/New_York"},
	{"time.zone.representative.monticello.dnt", "America/New_York"},
	{"time.zone.representative.cayman.dnt", "America/Panama"},
	{"time.zone.representative.jamaica.dnt", "America/Panama"},
	{"time.zone.representative.panama.dnt", "America/Panama"},
	{"time.zone.representative.port-au-prince.dnt", "America/Port-au-Prince"},
	{"time.zone.representative.iqaluit.dnt", "America/Toronto"},
	{"time.zone.representative.toronto.dnt", "America/Toronto"},
	{"time.zone.representative.bahia_banderas.dnt", "America/Bahia_Banderas"},
	{"time.zone.representative.center.dnt", "America/Chicago"},
	{"time.zone.representative.new_salem.dnt", "America/Chicago"},
	{"time.zone.representative.menominee.dnt", "America/Chicago"},
	{"time.zone.representative.chicago.dnt", "America/Chicago"},
	{"time.zone.representative.knox.dnt", "America/Chicago"},
	{"time.zone.representative.tell_city.dnt", "America/Chicago"},
	{"time.zone.representative.matamoros.dnt", "America/Chicago"},
	{"time.zone.representative.chihuahua.dnt", "America/Chihuahua"},
	{"time.zone.representative.regina.dnt", "America/Guatemala"},
	{"time.zone.representative.swift_current.dnt", "America/Guatemala"},
	{"time.zone.representative.belize.dnt", "America/Guatemala"},
	{"time.zone.representative.guatemala.dnt", "America/Guatemala"},
	{"time.zone.representative.tegucigalpa.dnt", "America/Guatemala"},
	{"time.zone.representative.el_salvador.dnt", "America/Guatemala"},
	{"time.zone.representative.managua.dnt", "America/Guatemala"},
	{"time.zone.representative.costa_rica.dnt", "America/Guatemala"},
	{"time.zone.representative.monterrey.dnt", "America/Mexico_City"},
	{"time.zone.representative.merida.dnt", "America/Mexico_City"},
	{"time.zone.representative.mexico_city.dnt", "America/Mexico_City"},
	{"time.zone.representative.beulah.dnt", "America/North_Dakota/Beulah"},
	{"time.zone.representative.ojinaga.dnt", "America/Ojinaga"},
	{"time.zone.representative.resolute.dnt", "America/Winnipeg"},
	{"time.zone.representative.rankin_inlet.dnt", "America/Winnipeg"},
	{"time.zone.representative.winnipeg.dnt", "America/Winnipeg"},
	{"time.zone.representative.ciudad_juarez.dnt", "America/Ciudad_Juarez"},
	{"time.zone.representative.dawson_creek.dnt", "America/Dawson_Creek"},
	{"time.zone.representative.creston.dnt", "America/Dawson_Creek"},
	{"time.zone.representative.boise.dnt", "America/Denver"},
	{"time.zone.representative.denver.dnt", "America/Denver"},
	{"time.zone.representative.cambridge_bay.dnt", "America/Edmonton"},
	{"time.zone.representative.inuvik.dnt", "America/Edmonton"},
	{"time.zone.representative.edmonton.dnt", "America/Edmonton"},
	{"time.zone.representative.fort_nelson.dnt", "America/Fort_Nelson"},
	{"time.zone.representative.mazatlan.dnt", "America/Mazatlan"},
	{"time.zone.representative.phoenix.dnt", "America/Phoenix"},
	{"time.zone.representative.hermosillo.dnt", "America/Phoenix"},
	{"time.zone.representative.dawson.dnt", "America/Whitehorse"},
	{"time.zone.representative.whitehorse.dnt", "America/Whitehorse"},
	{"time.zone.representative.los_angeles.dnt", "America/Los_Angeles"},
	{"time.zone.representative.tijuana.dnt", "America/Los_Angeles"},
	{"time.zone.representative.vancouver.dnt", "America/Vancouver"},
	{"time.zone.representative.nome.dnt", "America/Anchorage"},
	{"time.zone.representative.anchorage.dnt", "America/Anchorage"},
	{"time.zone.representative.yakutat.dnt", "America/Anchorage"},
	{"time.zone.representative.juneau.dnt", "America/Anchorage"},
	{"time.zone.representative.sitka.dnt", "America/Anchorage"},
	{"time.zone.representative.metlakatla.dnt", "America/Metlakatla"},
	{"time.zone.representative.adak.dnt", "America/Adak"},
	{"time.zone.representative.noronha.dnt", "America/Noronha"},
	{"time.zone.representative.araguaina.dnt", "America/Araguaina"},
	{"time.zone.representative.asuncion.dnt", "America/Asuncion"},
	{"time.zone.representative.bahia.dnt", "America/Bahia"},
	{"time.zone.representative.paramaribo.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.cayenne.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.belem.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.santarem.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.fortaleza.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.recife.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.maceio.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.jujuy.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.salta.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.tucuman.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.catamarca.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.la_rioja.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.cordoba.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.san_juan.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.mendoza.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.san_luis.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.buenos_aires.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.rio_gallegos.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.ushuaia.dnt", "America/Buenos_Aires"},
	{"time.zone.representative.montevideo.dnt", "America/Montevideo"},
	{"time.zone.representative.punta_arenas.dnt", "America/Punta_Arenas"},
	{"time.zone.representative.sao_paulo.dnt", "America/Sao_Paulo"},
	{"time.zone.representative.cuiaba.dnt", "America/Campo_Grande"},
	{"time.zone.representative.campo_grande.dnt", "America/Campo_Grande"},
	{"time.zone.representative.caracas.dnt", "America/Caracas"},
	{"time.zone.representative.guyana.dnt", "America/La_Paz"},
	{"time.zone.representative.boa_vista.dnt", "America/La_Paz"},
	{"time.zone.representative.manaus.dnt", "America/La_Paz"},
	{"time.zone.representative.porto_velho.dnt", "America/La_Paz"},
	{"time.zone.representative.la_paz.dnt", "America/La_Paz"},
	{"time.zone.representative.santiago.dnt", "America/Santiago"},
	{"time.zone.representative.bogota.dnt", "America/Lima"},
	{"time.zone.representative.guayaquil.dnt", "America/Lima"},
	{"time.zone.representative.lima.dnt", "America/Lima"},
	{"time.zone.representative.eirunepe.dnt", "America/Rio_Branco"},
	{"time.zone.representative.rio_branco.dnt", "America/Rio_Branco"},
	{"time.zone.representative.faeroe.dnt", "Atlantic/Canary"},
	{"time.zone.representative.madeira.dnt", "Atlantic/Canary"},
	{"time.zone.representative.canary.dnt", "Atlantic/Canary"},
	{"time.zone.representative.reykjavik.dnt", "Atlantic/Reykjavik"},
	{"time.zone.representative.st_helena.dnt", "Atlantic/Reykjavik"},
	{"time.zone.representative.azores.dnt", "Atlantic/Azores"},
	{"time.zone.representative.cape_verde.dnt", "Atlantic/Cape_Verde"},
	{"time.zone.representative.south_georgia.dnt", "Atlantic/South_Georgia"},
	{"time.zone.representative.stanley.dnt", "Atlantic/Stanley"},
	{"time.zone.representative.bermuda.dnt", "Atlantic/Bermuda"},
	{"time.zone.representative.samara.dnt", "Europe/Samara"},
	{"time.zone.representative.saratov.dnt", "Europe/Saratov"},
	{"time.zone.representative.ulyanovsk.dnt", "Europe/Ulyanovsk"},
	{"time.zone.representative.astrakhan.dnt", "Europe/Ulyanovsk"},
	{"time.zone.representative.istanbul.dnt", "Europe/Istanbul"},
	{"time.zone.representative.minsk.dnt", "Europe/Minsk"},
	{"time.zone.representative.kirov.dnt", "Europe/Moscow"},
	{"time.zone.representative.moscow.dnt", "Europe/Moscow"},
	{"time.zone.representative.simferopol.dnt", "Europe/Simferopol"},
	{"time.zone.representative.volgograd.dnt", "Europe/Volgograd"},
	{"time.zone.representative.helsinki.dnt", "Europe/Athens"},
	{"time.zone.representative.mariehamn.dnt", "Europe/Athens"},
	{"time.zone.representative.tallinn.dnt", "Europe/Athens"},
	{"time.zone.representative.riga.dnt", "Europe/Athens"},
	{"time.zone.representative.vilnius.dnt", "Europe/Athens"},
	{"time.zone.representative.kiev.dnt", "Europe/Athens"},
	{"time.zone.representative.bucharest.dnt", "Europe/Athens"},
	{"time.zone.representative.sofia.dnt", "Europe/Athens"},
	{"time.zone.representative.athens.dnt", "Europe/Athens"},
	{"time.zone.representative.chisinau.dnt", "Europe/Chisinau"},
	{"time.zone.representative.kaliningrad.dnt", "Europe/Kaliningrad"},
	{"time.zone.representative.longyearbyen.dnt", "Europe/Paris"},
	{"time.zone.representative.oslo.dnt", "Europe/Paris"},
	{"time.zone.representative.stockholm.dnt", "Europe/Paris"},
	{"time.zone.representative.copenhagen.dnt", "Europe/Paris"},
	{"time.zone.representative.berlin.dnt", "Europe/Paris"},
	{"time.zone.representative.amsterdam.dnt", "Europe/Paris"},
	{"time.zone.representative.warsaw.dnt", "Europe/Paris"},
	{"time.zone.representative.brussels.dnt", "Europe/Paris"},
	{"time.zone.representative.prague.dnt", "Europe/Paris"},
	{"time.zone.representative.luxembourg.dnt", "Europe/Paris"},
	{"time.zone.representative.paris.dnt", "Europe/Paris"},
	{"time.zone.representative.vienna.dnt", "Europe/Paris"},
	{"time.zone.representative.bratislava.dnt", "Europe/Paris"},
	{"time.zone.representative.busingen.dnt", "Europe/Paris"},
	{"time.zone.representative.budapest.dnt", "Europe/Paris"},
	{"time.zone.representative.zurich.dnt", "Europe/Paris"},
	{"time.zone.representative.vaduz.dnt", "Europe/Paris"},
	{"time.zone.representative.ljubljana.dnt", "Europe/Paris"},
	{"time.zone.representative.zagreb.dnt", "Europe/Paris"},
	{"time.zone.representative.belgrade.dnt", "Europe/Paris"},
	{"time.zone.representative.san_marino.dnt", "Europe/Paris"},
	{"time.zone.representative.sarajevo.dnt", "Europe/Paris"},
	{"time.zone.representative.monaco.dnt", "Europe/Paris"},
	{"time.zone.representative.andorra.dnt", "Europe/Paris"},
	{"time.zone.representative.podgorica.dnt", "Europe/Paris"},
	{"time.zone.representative.skopje.dnt", "Europe/Paris"},
	{"time.zone.representative.vatican.dnt", "Europe/Paris"},
	{"time.zone.representative.rome.dnt", "Europe/Paris"},
	{"time.zone.representative.tirane.dnt", "Europe/Paris"},
	{"time.zone.representative.madrid.dnt", "Europe/Paris"},
	{"time.zone.representative.gibraltar.dnt", "Europe/Paris"},
	{"time.zone.representative.malta.dnt", "Europe/Paris"},
	{"time.zone.representative.dublin.dnt", "Europe/Dublin"},
	{"time.zone.representative.isle_of_man.dnt", "Europe/London"},
	{"time.zone.representative.london.dnt", "Europe/London"},
	{"time.zone.representative.guernsey.dnt", "Europe/London"},
	{"time.zone.representative.jersey.dnt", "Europe/London"},
	{"time.zone.representative.lisbon.dnt", "Europe/London"},
	{"time.zone.representative.asmera.dnt", "Africa/Nairobi"},
	{"time.zone.representative.djibouti.dnt", "Africa/Nairobi"},
	{"time.zone.representative.addis_ababa.dnt", "Africa/Nairobi"},
	{"time.zone.representative.mogadishu.dnt", "Africa/Nairobi"},
	{"time.zone.representative.kampala.dnt", "Africa/Nairobi"},
	{"time.zone.representative.nairobi.dnt", "Africa/Nairobi"},
	{"time.zone.representative.dar_es_salaam.dnt", "Africa/Nairobi"},
	{"time.zone.representative.cairo.dnt", "Africa/Cairo"},
	{"time.zone.representative.kigali.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.bujumbura.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.lubumbashi.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.lusaka.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.blantyre.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.harare.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.gaborone.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.maputo.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.johannesburg.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.mbabane.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.maseru.dnt", "Africa/Johannesburg"},
	{"time.zone.representative.juba.dnt", "Africa/Juba"},
	{"time.zone.representative.khartoum.dnt", "Africa/Khartoum"},
	{"time.zone.representative.tripoli.dnt", "Africa/Tripoli"},
	{"time.zone.representative.windhoek.dnt", "Africa/Windhoek"},
	{"time.zone.representative.ceuta.dnt", "Africa/Ceuta"},
	{"time.zone.representative.tunis.dnt", "Africa/Lagos"},
	{"time.zone.representative.algiers.dnt", "Africa/Lagos"},
	{"time.zone.representative.niamey.dnt", "Africa/Lagos"},
	{"time.zone.representative.ndjamena.dnt", "Africa/Lagos"},
	{"time.zone.representative.porto-novo.dnt", "Africa/Lagos"},
	{"time.zone.representative.lagos.dnt", "Africa/Lagos"},
	{"time.zone.representative.bangui.dnt", "Africa/Lagos"},
	{"time.zone.representative.douala.dnt", "Africa/Lagos"},
	{"time.zone.representative.malabo.dnt", "Africa/Lagos"},
	{"time.zone.representative.libreville.dnt", "Africa/Lagos"},
	{"time.zone.representative.brazzaville.dnt", "Africa/Lagos"},
	{"time.zone.representative.kinshasa.dnt", "Africa/Lagos"},
	{"time.zone.representative.luanda.dnt", "Africa/Lagos"},
	{"time.zone.representative.nouakchott.dnt", "Africa/Abidjan"},
	{"time.zone.representative.dakar.dnt", "Africa/Abidjan"},
	{"time.zone.representative.banjul.dnt", "Africa/Abidjan"},
	{"time.zone.representative.bamako.dnt", "Africa/Abidjan"},
	{"time.zone.representative.ouagadougou.dnt", "Africa/Abidjan"},
	{"time.zone.representative.bissau.dnt", "Africa/Abidjan"},
	{"time.zone.representative.conakry.dnt", "Africa/Abidjan"},
	{"time.zone.representative.freetown.dnt", "Africa/Abidjan"},
	{"time.zone.representative.monrovia.dnt", "Africa/Abidjan"},
	{"time.zone.representative.lome.dnt", "Africa/Abidjan"},
	{"time.zone.representative.accra.dnt", "Africa/Abidjan"},
	{"time.zone.representative.abidjan.dnt", "Africa/Abidjan"},
	{"time.zone.representative.casablanca.dnt", "Africa/Casablanca"},
	{"time.zone.representative.el_aaiun.dnt", "Africa/Casablanca"},
	{"time.zone.representative.sao_tome.dnt", "Africa/Sao_Tome"},
	{"time.zone.representative.christmas.dnt", "Indian/Christmas"},
	{"time.zone.representative.cocos.dnt", "Indian/Cocos"},
	{"time.zone.representative.chagos.dnt", "Indian/Chagos"},
	{"time.zone.representative.maldives.dnt", "Indian/Maldives"},
	{"time.zone.representative.kerguelen.dnt", "Indian/Maldives"},
	{"time.zone.representative.mahe.dnt", "Indian/Mauritius"},
	{"time.zone.representative.mauritius.dnt", "Indian/Mauritius"},
	{"time.zone.representative.reunion.dnt", "Indian/Mauritius"},
	{"time.zone.representative.comoro.dnt", "Indian/Antananarivo"},
	{"time.zone.representative.mayotte.dnt", "Indian/Antananarivo"},
	{"time.zone.representative.antananarivo.dnt", "Indian/Antananarivo"},
	{"time.zone.representative.anadyr.dnt", "Asia/Kamchatka"},
	{"time.zone.representative.kamchatka.dnt", "Asia/Kamchatka"},
	{"time.zone.representative.magadan.dnt", "Asia/Magadan"},
	{"time.zone.representative.sakhalin.dnt", "Asia/Sakhalin"},
	{"time.zone.representative.srednekolymsk.dnt", "Asia/Srednekolymsk"},
	{"time.zone.representative.ust-nera.dnt", "Asia/Ust-Nera"},
	{"time.zone.representative.vladivostok.dnt", "Asia/Vladivostok"},
	{"time.zone.representative.chita.dnt", "Asia/Chita"},
	{"time.zone.representative.khandyga.dnt", "Asia/Khandyga"},
	{"time.zone.representative.pyongyang.dnt", "Asia/Pyongyang"},
	{"time.zone.representative.seoul.dnt", "Asia/Seoul"},
	{"time.zone.representative.tokyo.dnt", "Asia/Tokyo"},
	{"time.zone.representative.jayapura.dnt", "Asia/Tokyo"},
	{"time.zone.representative.dili.dnt", "Asia/Tokyo"},
	{"time.zone.representative.yakutsk.dnt", "Asia/Yakutsk"},
	{"time.zone.representative.irkutsk.dnt", "Asia/Irkutsk"},
	{"time.zone.representative.shanghai.dnt", "Asia/Shanghai"},
	{"time.zone.representative.taipei.dnt", "Asia/Taipei"},
	{"time.zone.representative.hong_kong.dnt", "Asia/Shanghai"},
	{"time.zone.representative.macau.dnt", "Asia/Shanghai"},
	{"time.zone.representative.manila.dnt", "Asia/Shanghai"},
	{"time.zone.representative.brunei.dnt", "Asia/Shanghai"},
	{"time.zone.representative.kuala_lumpur.dnt", "Asia/Shanghai"},
	{"time.zone.representative.kuching.dnt", "Asia/Shanghai"},
	{"time.zone.representative.singapore.dnt", "Asia/Shanghai"},
	{"time.zone.representative.makassar.dnt", "Asia/Shanghai"},
	{"time.zone.representative.ulaanbaatar.dnt", "Asia/Ulaanbaatar"},
	{"time.zone.representative.barnaul.dnt", "Asia/Barnaul"},
	{"time.zone.representative.hovd.dnt", "Asia/Hovd"},
	{"time.zone.representative.vientiane.dnt", "Asia/Jakarta"},
	{"time.zone.representative.bangkok.dnt", "Asia/Jakarta"},
	{"time.zone.representative.phnom_penh.dnt", "Asia/Jakarta"},
	{"time.zone.representative.saigon.dnt", "Asia/Jakarta"},
	{"time.zone.representative.pontianak.dnt", "Asia/Jakarta"},
	{"time.zone.representative.jakarta.dnt", "Asia/Jakarta"},
	{"time.zone.representative.krasnoyarsk.dnt", "Asia/Krasnoyarsk"},
	{"time.zone.representative.novokuznetsk.dnt", "Asia/Novokuznetsk"},
	{"time.zone.representative.novosibirsk.dnt", "Asia/Novosibirsk"},
	{"time.zone.representative.tomsk.dnt", "Asia/Tomsk"},
	{"time.zone.representative.rangoon.dnt", "Asia/Rangoon"},
	{"time.zone.representative.urumqi.dnt", "Asia/Dhaka"},
	{"time.zone.representative.bishkek.dnt", "Asia/Dhaka"},
	{"time.zone.representative.thimphu.dnt", "Asia/Dhaka"},
	{"time.zone.representative.dhaka.dnt", "Asia/Dhaka"},
	{"time.zone.representative.omsk.dnt", "Asia/Omsk"},
	{"time.zone.representative.katmandu.dnt", "Asia/Katmandu"},
	{"time.zone.representative.calcutta.dnt", "Asia/Calcutta"},
	{"time.zone.representative.colombo.dnt", "Asia/Calcutta"},
	{"time.zone.representative.qostanay.dnt", "Asia/Almaty"},
	{"time.zone.representative.almaty.dnt", "Asia/Almaty"},
	{"time.zone.representative.oral.dnt", "Asia/Karachi"},
	{"time.zone.representative.aqtobe.dnt", "Asia/Karachi"},
	{"time.zone.representative.atyrau.dnt", "Asia/Karachi"},
	{"time.zone.representative.aqtau.dnt", "Asia/Karachi"},
	{"time.zone.representative.tashkent.dnt", "Asia/Karachi"},
	{"time.zone.representative.samarkand.dnt", "Asia/Karachi"},
	{"time.zone.representative.dushanbe.dnt", "Asia/Karachi"},
	{"time.zone.representative.ashgabat.dnt", "Asia/Karachi"},
	{"time.zone.representative.karachi.dnt", "Asia/Karachi"},
	{"time.zone.representative.qyzylorda.dnt", "Asia/Qyzylorda"},
	{"time.zone.representative.yekaterinburg.dnt", "Asia/Yekaterinburg"},
	{"time.zone.representative.kabul.dnt", "Asia/Kabul"},
	{"time.zone.representative.baku.dnt", "Asia/Baku"},
	{"time.zone.representative.tbilisi.dnt", "Asia/Dubai"},
	{"time.zone.representative.dubai.dnt", "Asia/Dubai"},
	{"time.zone.representative.muscat.dnt", "Asia/Dubai"},
	{"time.zone.representative.yerevan.dnt", "Asia/Yerevan"},
	{"time.zone.representative.tehran.dnt", "Asia/Tehran"},
	{"time.zone.representative.amman.dnt", "Asia/Amman"},
	{"time.zone.representative.damascus.dnt", "Asia/Damascus"},
	{"time.zone.representative.baghdad.dnt", "Asia/Riyadh"},
	{"time.zone.representative.kuwait.dnt", "Asia/Riyadh"},
	{"time.zone.representative.bahrain.dnt", "Asia/Riyadh"},
	{"time.zone.representative.qatar.dnt", "Asia/Riyadh"},
	{"time.zone.representative.riyadh.dnt", "Asia/Riyadh"},
	{"time.zone.representative.aden.dnt", "Asia/Riyadh"},
	{"time.zone.representative.beirut.dnt", "Asia/Beirut"},
	{"time.zone.representative.famagusta.dnt", "Asia/Famagusta"},
	{"time.zone.representative.gaza.dnt", "Asia/Gaza"},
	{"time.zone.representative.hebron.dnt", "Asia/Hebron"},
	{"time.zone.representative.jerusalem.dnt", "Asia/Jerusalem"},
	{"time.zone.representative.nicosia.dnt", "Asia/Nicosia"},
	{"time.zone.representative.lord_howe.dnt", "Australia/Lord_Howe"},
	{"time.zone.representative.lindeman.dnt", "Australia/Brisbane"},
	{"time.zone.representative.brisbane.dnt", "Australia/Brisbane"},
	{"time.zone.representative.sydney.dnt", "Australia/Sydney"},
	{"time.zone.representative.melbourne.dnt", "Australia/Sydney"},
	{"time.zone.representative.hobart.dnt", "Australia/Sydney"},
	{"time.zone.representative.broken_hill.dnt", "Australia/Adelaide"},
	{"time.zone.representative.adelaide.dnt", "Australia/Adelaide"},
	{"time.zone.representative.darwin.dnt", "Australia/Darwin"},
	{"time.zone.representative.eucla.dnt", "Australia/Eucla"},
	{"time.zone.representative.perth.dnt", "Australia/Perth"},
	{"time.zone.representative.kiritimati.dnt", "Pacific/Kiritimati"},
	{"time.zone.representative.apia.dnt", "Pacific/Apia"},
	{"time.zone.representative.enderbury.dnt", "Pacific/Enderbury"},
	{"time.zone.representative.fakaofo.dnt", "Pacific/Fakaofo"},
	{"time.zone.representative.tongatapu.dnt", "Pacific/Tongatapu"},
	{"time.zone.representative.chatham.dnt", "Pacific/Chatham"},
	{"time.zone.representative.auckland.dnt", "Pacific/Auckland"},
	{"time.zone.representative.fiji.dnt", "Pacific/Fiji"},
	{"time.zone.representative.wake.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.kwajalein.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.majuro.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.tarawa.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.nauru.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.funafuti.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.wallis.dnt", "Pacific/Tarawa"},
	{"time.zone.representative.bougainville.dnt", "Pacific/Bougainville"},
	{"time.zone.representative.norfolk.dnt", "Pacific/Norfolk"},
	{"time.zone.representative.ponape.dnt", "Pacific/Noumea"},
	{"time.zone.representative.kosrae.dnt", "Pacific/Noumea"},
	{"time.zone.representative.guadalcanal.dnt", "Pacific/Noumea"},
	{"time.zone.representative.efate.dnt", "Pacific/Noumea"},
	{"time.zone.representative.noumea.dnt", "Pacific/Noumea"},
	{"time.zone.representative.saipan.dnt", "Pacific/Guam"},
	{"time.zone.representative.guam.dnt", "Pacific/Guam"},
	{"time.zone.representative.truk.dnt", "Pacific/Guam"},
	{"time.zone.representative.port_moresby.dnt", "Pacific/Guam"},
	{"time.zone.representative.palau.dnt", "Pacific/Palau"},
	{"time.zone.representative.easter.dnt", "Pacific/Easter"},
	{"time.zone.representative.galapagos.dnt", "Pacific/Galapagos"},
	{"time.zone.representative.pitcairn.dnt", "Pacific/Pitcairn"},
	{"time.zone.representative.gambier.dnt", "Pacific/Gambier"},
	{"time.zone.representative.marquesas.dnt", "Pacific/Marquesas"},
	{"time.zone.representative.honolulu.dnt", "Pacific/Honolulu"},
	{"time.zone.representative.tahiti.dnt", "Pacific/Honolulu"},
	{"time.zone.representative.rarotonga.dnt", "Pacific/Honolulu"},
	{"time.zone.representative.midway.dnt", "Pacific/Pago_Pago"},
	{"time.zone.representative.pago_pago.dnt", "Pacific/Pago_Pago"},
	{"time.zone.representative.niue.dnt", "Pacific/Pago_Pago"},
	{"time.zone.representative.mcmurdo.dnt", "Antarctica/McMurdo"},
	{"time.zone.representative.dumontdurville.dnt", "Antarctica/DumontDUrville"},
	{"time.zone.representative.macquarie.dnt", "Antarctica/Macquarie"},
	{"time.zone.representative.casey.dnt", "Antarctica/Casey"},
	{"time.zone.representative.davis.dnt", "Antarctica/Davis"},
	{"time.zone.representative.mawson.dnt", "Antarctica/Mawson"},
	{"time.zone.representative.vostok.dnt", "Antarctica/Vostok"},
	{"time.zone.representative.syowa.dnt", "Antarctica/Syowa"},
	{"time.zone.representative.troll.dnt", "Antarctica/Troll"},
	{"time.zone.representative.palmer.dnt", "Antarctica/Palmer"},
	{"time.zone.representative.rothera.dnt", "Antarctica/Rothera"},
	
    {"time.zone.groups.chatham.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.sao_paulo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.vladivostok.dnt", new TimeZoneGroupInternal.GroupId[]
                        { TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.nairobi.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.marquesas.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.coral_harbour.dnt", new TimeZoneGroupInternal.GroupId[]
            { TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.cairo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.pago_pago.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.moscow.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.honolulu.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.guatemala.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.chisinau.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.london.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.ulaanbaatar.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.panama.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA}},

    {"time.zone.groups.sakhalin.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.eucla.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.shanghai.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.taipei.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.scoresbysund.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.beirut.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.yerevan.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.kamchatka.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.bougainville.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.chihuahua.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.hovd.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.ojinaga.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.sao_tome.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.anchorage.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.chagos.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.chicago.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.yakutsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.galapagos.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.halifax.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.khartoum.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.rothera.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.johannesburg.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.paris.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.istanbul.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.EUROPE, TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.damascus.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.fiji.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.miquelon.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.maldives.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.santiago.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.baku.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.tehran.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.reykjavik.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.enderbury.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.dumontdurville.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.la_paz.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.campo_grande.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.juba.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.jakarta.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},
	
    {"time.zone.groups.ceuta.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.barnaul.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.buenos_aires.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.palmer.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.goose_bay.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.bahia.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.noronha.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.grand_turk.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.adelaide.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.metlakatla.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.katmandu.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.almaty.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.simferopol.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.phoenix.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.punta_arenas.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.dubai.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.araguaina.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.mawson.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.whitehorse.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.mexico_city.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.noumea.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.troll.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.novosibirsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.vostok.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.samara.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.christmas.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.jerusalem.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.fakaofo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.tripoli.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.gambier.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.kiritimati.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.macquarie.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.syowa.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.nicosia.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.EUROPE, TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.palau.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.blanc-sablon.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.kaliningrad.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.riyadh.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.montevideo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.pyongyang.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.windhoek.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.south_georgia.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.karachi.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.gaza.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.novokuznetsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.perth.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.darwin.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.khandyga.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.qyzylorda.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.famagusta.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.chita.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.easter.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.rangoon.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.davis.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.canary.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.mcmurdo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.calcutta.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.ciudad_juarez.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.adak.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.kabul.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.norfolk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.casey.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ANTARCTICA }},

    {"time.zone.groups.cocos.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.tongatapu.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.tomsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.new_york.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.azores.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.tarawa.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.ulyanovsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.krasnoyarsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.pitcairn.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.mazatlan.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.edmonton.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.godthab.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

	{"time.zone.groups.santo_domingo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.minsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.fort_nelson.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.auckland.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.casablanca.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.lagos.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.caracas.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.hebron.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.magadan.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.mauritius.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.port-au-prince.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.abidjan.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AFRICA }},

    {"time.zone.groups.ust-nera.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.asuncion.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.srednekolymsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.dawson_creek.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.guam.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.irkutsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.st_johns.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.bermuda.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.winnipeg.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.denver.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.saratov.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.cancun.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.beulah.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.amman.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.seoul.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.sydney.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.lima.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.apia.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.PACIFIC_OCEAN }},

    {"time.zone.groups.tokyo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.bahia_banderas.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.havana.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.lord_howe.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.dublin.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.toronto.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.omsk.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.antananarivo.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.INDIAN_OCEAN }},

    {"time.zone.groups.los_angeles.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.brisbane.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.AUSTRALIA }},

    {"time.zone.groups.dhaka.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.nassau.dnt", new TimeZoneGroupInternal.GroupId[]
    		{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA, TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.volgograd.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.cape_verde.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},
    
    {"time.zone.groups.yekaterinburg.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ASIA }},

    {"time.zone.groups.athens.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.EUROPE }},

    {"time.zone.groups.vancouver.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},

    {"time.zone.groups.stanley.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.ATLANTIC_OCEAN }},

    {"time.zone.groups.rio_branco.dnt", new TimeZoneGroupInternal.GroupId[]
			{ TimeZoneGroupInternal.GroupId.SOUTH_AMERICA }},

    {"time.zone.groups.danmarkshavn.dnt", new TimeZoneGroupInternal.GroupId[]
            { TimeZoneGroupInternal.GroupId.NORTH_AMERICA }},
};

/**
 * ResourceBundle loading calls this method when it builds the bundle's key lookup. It must return
 * pairs whose first element is a String key. The second element is returned to callers exactly as
 * stored: a String, a String array, or a TimeZoneGroupInternal.GroupId array.
 */
@Override
public Object[][] getContents() {
	// Returns the single static array itself rather than a copy, so every instance of this bundle
	// reads the same rows. Any change made to the array or its nested arrays would be seen by all
	// of them.
	return CONTENTS;
}

}
