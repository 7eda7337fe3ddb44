// Waits for the Parse Server of config.json, then, on an empty database, loads beaches.json into class
// "beaches" one beach after another (their order is the app's dataIndex) and creates class "contactUs".
const config = require('./config.json');
const beaches = require('./beaches.json');

const headers = {
  'X-Parse-Application-Id': config.appId,
  'X-Parse-Master-Key': config.masterKey,
  'Content-Type': 'application/json',
};

async function call(path, method, body) {
  const res = await fetch(config.serverURL + path, { method, headers, body: body && JSON.stringify(body) });
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

async function main() {
  for (let tries = 0; ; tries++) {
    try {
      await call('/health', 'GET');
      break;
    } catch (e) {
      if (tries === 60) throw e;
      await new Promise((resolve) => setTimeout(resolve, 1000));
    }
  }
  const { count } = await call('/classes/beaches?count=1&limit=0', 'GET');
  if (count > 0) {
    console.log(`beaches: ${count} already there`);
    return;
  }
  for (const beach of beaches) {
    await call('/classes/beaches', 'POST', beach);
  }
  await call('/schemas/contactUs', 'POST', {
    className: 'contactUs',
    fields: { message: { type: 'String' }, beachTitle: { type: 'String' }, beachSubtitle: { type: 'String' } },
  });
  console.log(`beaches: ${beaches.length} loaded`);
}

main().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
