// Stand-in for the two outside forecast hosts that the beach screens call over plain http: the surf-forecast
// API (magicseaweed.com/api/KEY/forecast/?spot_id=N, JSON) and the Israel Meteorological Service's XML feeds
// (www.ims.gov.il/ims/PublicXML/IMS_001.xml, isr_sea.xml). The app's JVM reaches it as its http proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request line holds the absolute URL.
// It answers from its own forecast data below, and 404 for anything else.
// Usage: node stubs/forecast-feeds.js PORT
const http = require('http');

// surf forecast by spot_id: breaking wave heights (m), swell period (s) and direction (degrees),
// temperature (C), weather code, wind speed (km/h), direction (degrees) and chill (C)
const SPOTS = {
  3811: { min: 0.8, max: 1.5, period: 9, swellDirection: 290, temperature: 22, weather: 10, wind: 20, windDirection: 270, chill: 19 },
  3671: { min: 0.5, max: 0.8, period: 7, swellDirection: 280, temperature: 21, weather: 1, wind: 15, windDirection: 300, chill: 20 },
  3658: { min: 0.2, max: 0.4, period: 5, swellDirection: 300, temperature: 20, weather: 1, wind: 9, windDirection: 250, chill: 18 },
};
// met service: air temperature (C), wind speed (km/h) and direction (degrees) by station, every hour of the day
const STATIONS = {
  'AVDAT': { temperature: 24.5, wind: 14, windDirection: 20 },
  'HAKFAR HAYAROK': { temperature: 17.5, wind: 12.5, windDirection: 250 },
};
// met service: sea state, wave heights (m) and sea temperature (C) by sea
const SEAS = {
  'Gulf of Elat': { state: 'calm', min: 0.1, max: 0.3, temperature: 23 },
  'Sea of Galilee': { state: 'light', min: 0.3, max: 0.6, temperature: 18 },
};

// forecasts every three hours over two days from this midnight, times in seconds
function surfForecast(spot) {
  const midnight = new Date();
  midnight.setHours(0, 0, 0, 0);
  const entries = [];
  for (let hour = 0; hour < 48; hour += 3) {
    const time = midnight.getTime() / 1000 + hour * 3600;
    entries.push({
      timestamp: time,
      localTimestamp: time,
      swell: {
        minBreakingHeight: spot.min,
        maxBreakingHeight: spot.max,
        components: { combined: { period: spot.period, direction: spot.swellDirection } },
      },
      condition: { temperature: spot.temperature, unit: 'c', weather: spot.weather },
      wind: { speed: spot.wind, direction: spot.windDirection, chill: spot.chill, unit: 'kph' },
    });
  }
  return JSON.stringify(entries);
}

function today() {
  const now = new Date();
  return `${now.getDate()}/${now.getMonth() + 1}/${now.getFullYear()}`;
}

// indented, one element a line; hours without a leading zero
function stationsXml() {
  const lines = ['<?xml version="1.0" encoding="ISO-8859-1"?>', '<LocationForecasts>',
    '  <Identification>', '    <Title>Hourly forecast</Title>', '  </Identification>'];
  for (const [name, station] of Object.entries(STATIONS)) {
    lines.push('  <Location>', '    <LocationMetaData>', `      <LocationName>${name}</LocationName>`,
      '    </LocationMetaData>', '    <LocationData>');
    for (let hour = 0; hour < 24; hour++) {
      lines.push('      <TimeUnitData>', `        <DateTime>${today()} ${hour}:00</DateTime>`,
        `        <Temperature>${station.temperature}</Temperature>`, '        <RelativeHumidity>50</RelativeHumidity>',
        `        <WindSpeed>${station.wind}</WindSpeed>`, `        <WindDirection>${station.windDirection}</WindDirection>`,
        '      </TimeUnitData>');
    }
    lines.push('    </LocationData>', '  </Location>');
  }
  lines.push('</LocationForecasts>');
  return lines.join('\n');
}

// no white space between elements; each sea has the last period and the current one
function seasXml() {
  let xml = '<?xml version="1.0" encoding="UTF-8"?><SeaForecast><Identification><Title>Sea forecast</Title>'
    + `</Identification><IssueDateTime>${today()} 6:00</IssueDateTime>`;
  for (const [id, [name, sea]] of Object.entries(SEAS).entries()) {
    xml += `<Location><LocationMetaData><LocationId>${id + 1}</LocationId><LocationName>${name}</LocationName>`
      + '</LocationMetaData><LocationData>';
    for (const from of ['0:00', '12:00']) {
      xml += `<TimeUnitData><DateTimeFrom>${today()} ${from}</DateTimeFrom><DateTimeTo>${today()} 23:59</DateTimeTo>`
        + `<Element><ElementName>Sea state and wave height</ElementName><ElementValue>${sea.state}/${sea.min}-${sea.max}</ElementValue></Element>`
        + `<Element><ElementName>Sea temperature</ElementName><ElementValue>${sea.temperature}</ElementValue></Element>`
        + '</TimeUnitData>';
    }
    xml += '</LocationData></Location>';
  }
  return xml + '</SeaForecast>';
}

function answer(url) {
  if (url.host === 'magicseaweed.com' && /^\/api\/[^/]+\/forecast\/?$/.test(url.pathname)) {
    const spot = SPOTS[url.searchParams.get('spot_id')];
    return spot && ['application/json', surfForecast(spot)];
  }
  if (url.host === 'www.ims.gov.il' && url.pathname === '/ims/PublicXML/IMS_001.xml') {
    return ['text/xml', stationsXml()];
  }
  if (url.host === 'www.ims.gov.il' && url.pathname === '/ims/PublicXML/isr_sea.xml') {
    return ['text/xml', seasXml()];
  }
  return undefined;
}

http.createServer((req, res) => {
  const found = answer(new URL(req.url, `http://${req.headers.host}`));
  console.log(`${req.method} ${req.url} ${found ? 200 : 404}`);
  if (!found) {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    res.end('not found\n');
    return;
  }
  res.writeHead(200, { 'Content-Type': found[0] });
  res.end(found[1]);
}).listen(Number(process.argv[2]), '127.0.0.1');
